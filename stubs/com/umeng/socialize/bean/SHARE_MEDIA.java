/*
 * Plain stand-in for the share/sign-in SDK's SHARE_MEDIA, written for this project from the app's calls:
 * the platforms the app offers (WeChat chat and WeChat Moments).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
