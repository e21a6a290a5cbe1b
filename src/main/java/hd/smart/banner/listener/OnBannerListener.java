/*
 * Callback that receives a clicked banner item's data and its position.
 */
package hd.smart.banner.listener;

public interface OnBannerListener<T> {

    void OnBannerClick(T t, int position);
}
