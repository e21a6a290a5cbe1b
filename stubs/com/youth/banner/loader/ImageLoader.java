// Stand-in replacement for banner 1.x's ImageLoader, written for this project from the app's calls:
// subclassed with displayImage(context, path, imageView); pages are plain ImageViews.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
