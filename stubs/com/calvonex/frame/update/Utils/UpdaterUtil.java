/*
 * Stand-in for the maker's update library UpdaterUtil, written for this project from the app's calls:
 * the app's own version code and a device id (ANDROID_ID) for UpdateService.Builder.create.
 */
package com.calvonex.frame.update.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class UpdaterUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
