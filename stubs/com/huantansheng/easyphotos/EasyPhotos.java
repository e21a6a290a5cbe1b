// Stand-in replacement for EasyPhotos 3.x's EasyPhotos, written for this project from the app's calls:
// createCamera(activity, useWidth) / createAlbum(activity, showCamera, useWidth, engine) then
// .start(requestCode), and preLoad(context).
// A plain stand-in with no camera or album screens: start() hands back the newest picture found in
// the device's picture store (see ui.NewestPhotoActivity) through the caller's onActivityResult.
package com.huantansheng.easyphotos;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /** Extra under which the result ArrayList<Photo> is returned. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createCamera(FragmentActivity activity, boolean useWidth) {
        return new AlbumBuilder(activity);
    }

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    /**
     * Does nothing: the stand-in reads the picture store only when start() is called, so there is
     * nothing to load ahead.
     */
    public static void preLoad(Context context) {
    }
}
