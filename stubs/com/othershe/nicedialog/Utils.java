// Stand-in replacement for NiceDialog's Utils, written for this project from the app's calls:
// Utils.getScreenWidth(context) and Utils.dp2px(context, Int).
package com.othershe.nicedialog;

import android.content.Context;

public class Utils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, int dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
