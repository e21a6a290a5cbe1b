// Stand-in replacement for EasyPhotos 3.x's AlbumBuilder, written for this project from the app's
// calls: .setFileProviderAuthority(authority).start(requestCode).
package com.huantansheng.easyphotos.builder;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.ui.NewestPhotoActivity;

public class AlbumBuilder {

    private final FragmentActivity activity;

    public AlbumBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Kept for the call shape; the stand-in takes no pictures, so it needs no FileProvider. */
    public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
        return this;
    }

    /**
     * Starts NewestPhotoActivity for result: onActivityResult(requestCode, RESULT_OK, data) with an
     * ArrayList<Photo> under EasyPhotos.RESULT_PHOTOS, or RESULT_CANCELED when there is no picture.
     */
    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, NewestPhotoActivity.class), requestCode);
    }
}
