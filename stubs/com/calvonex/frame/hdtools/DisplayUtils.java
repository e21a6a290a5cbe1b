/*
 * Stand-in for the maker's tools library DisplayUtils, written for this project from the app's calls:
 * converts density-independent pixels to pixels with the screen density.
 */
package com.calvonex.frame.hdtools;

import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
