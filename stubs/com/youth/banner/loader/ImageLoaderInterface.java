// Stand-in replacement for banner 1.x's ImageLoaderInterface, written for this project from the app's
// calls: the loader creates each page view and shows an image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
