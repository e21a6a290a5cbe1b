/*
 * Plain stand-in for the share/sign-in SDK's UMAuthListener, written for this project from the app's
 * calls: the result of UMShareAPI.getPlatformInfo, with the profile in onComplete's data ("uid", "name",
 * "iconurl").
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
