// Part of the EasyPhotos stand-in, written for this project: an activity without a screen of its own,
// started for result by AlbumBuilder.start. It reads the newest image of MediaStore.Images on a
// background thread and finishes with RESULT_OK and an ArrayList<Photo> (path and content uri) under
// EasyPhotos.RESULT_PHOTOS, or with RESULT_CANCELED when it finds none or may not read the store.
// Declare it in the manifest with a translucent theme, e.g. @android:style/Theme.Translucent.NoTitleBar.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class NewestPhotoActivity extends Activity {

    /** How many pictures are handed back; the app never asks for more than one. */
    private static final int COUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ContentResolver resolver = getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Photo> photos = queryNewest(resolver);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (photos.isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent data = new Intent();
                            data.putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos);
                            setResult(RESULT_OK, data);
                        }
                        finish();
                    }
                });
            }
        }, "NewestPhoto").start();
    }

    @SuppressWarnings("deprecation")
    static ArrayList<Photo> queryNewest(ContentResolver resolver) {
        ArrayList<Photo> photos = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && photos.size() < COUNT) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                photos.add(new Photo(cursor.getString(2), uri, path, cursor.getLong(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getLong(6), cursor.getString(7)));
            }
        } catch (RuntimeException e) {
            // No permission to read the store, or no store: nothing to hand back.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }
}
