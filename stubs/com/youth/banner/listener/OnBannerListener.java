// Stand-in replacement for banner 1.x's OnBannerListener, written for this project from the app's
// calls: setOnBannerListener { position -> }.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
