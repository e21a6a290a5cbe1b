/*
 * Plain stand-in for the share/sign-in SDK's PlatformConfig, written for this project for the app's
 * initialisation: takes the WeChat app id and secret. The stand-in talks to no platform, so they are
 * not used.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
