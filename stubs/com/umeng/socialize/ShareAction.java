/*
 * Plain stand-in for the share/sign-in SDK's ShareAction, written for this project from the app's calls.
 * No share board is shown and nothing is sent: open() reports a successful share of the first platform in
 * the display list to the callback (onStart, then onResult), posted on the main thread. Nothing happens
 * without media or a callback.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {

    private Object mMedia;
    private UMShareListener mCallback;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list != null ? list : new SHARE_MEDIA[0];
        return this;
    }

    public void open(ShareBoardConfig config) {
        final UMShareListener callback = mCallback;
        if (callback == null || mDisplayList.length == 0 || mMedia == null) {
            return;
        }
        final SHARE_MEDIA platform = mDisplayList[0];
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onStart(platform);
            callback.onResult(platform);
        });
    }
}
