/*
 * Plain stand-in for the share/sign-in SDK's UMShareConfig, written for this project from the app's
 * calls: the one option the app sets. The stand-in keeps it but has no authorization step it changes.
 */
package com.umeng.socialize;

public class UMShareConfig {

    private boolean mNeedAuthOnGetUserInfo;

    public boolean isNeedAuthOnGetUserInfo() {
        return mNeedAuthOnGetUserInfo;
    }

    public void setNeedAuthOnGetUserInfo(boolean needAuthOnGetUserInfo) {
        mNeedAuthOnGetUserInfo = needAuthOnGetUserInfo;
    }
}
