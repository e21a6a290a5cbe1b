// Stand-in replacement for EasyPhotos 3.x's ImageEngine, written for this project from the app's
// use: the project's GlideEngine implements it and is passed to EasyPhotos.createAlbum. This stand-in
// shows no album, so it never calls the engine.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadPhoto(Context context, Uri uri, ImageView imageView);

    void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView);

    void loadGif(Context context, Uri gifUri, ImageView imageView);

    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
