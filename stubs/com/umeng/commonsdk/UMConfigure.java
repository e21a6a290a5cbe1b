/*
 * Plain stand-in for the share/sign-in SDK's common UMConfigure, written for this project for the app's
 * initialisation: init takes the app key and channel. The stand-in reports to no analytics service, so
 * there is nothing to set up.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
