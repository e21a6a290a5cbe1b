/*
 * Plain stand-in for the share/sign-in SDK's UMShareListener, written for this project from the app's
 * calls: the result of a share, reported by ShareAction.open.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
