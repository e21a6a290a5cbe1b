/*
 * Plain stand-in for the share/sign-in SDK's ShareAction, written for this project from the app's calls.
 * open() shows a plain share board (a list dialog of the display list: 微信, 朋友圈, and the board's
 * cancel button). Picking a platform sends nothing: when WeChat (com.tencent.mm) is not installed it
 * reports onError, otherwise a successful share (onStart, then onResult), and the media stands in
 * lastShared for what reached WeChat. Nothing happens without media or a callback.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {

    private final Activity mActivity;
    private Object mMedia;
    private UMShareListener mCallback;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    public static Object lastShared;

    public ShareAction(Activity activity) {
        mActivity = activity;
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
        final SHARE_MEDIA[] platforms = mDisplayList;
        if (callback == null || platforms.length == 0 || mMedia == null) {
            return;
        }
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i] == SHARE_MEDIA.WEIXIN ? "微信" : "朋友圈";
        }
        new AlertDialog.Builder(mActivity)
                .setItems(names, (dialog, which) -> {
                    SHARE_MEDIA platform = platforms[which];
                    if (!UMShareAPI.get(mActivity).isInstall(mActivity, platform)) {
                        callback.onError(platform, new IllegalStateException("WeChat is not installed"));
                        return;
                    }
                    lastShared = mMedia;
                    callback.onStart(platform);
                    callback.onResult(platform);
                })
                .setNegativeButton(config.getCancelButtonText(), null)
                .show();
    }
}
