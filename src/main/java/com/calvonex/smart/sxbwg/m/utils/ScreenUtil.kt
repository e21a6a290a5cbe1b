/*
 * Converts dp to pixels and reads the screen and status-bar sizes from the context's resources.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.content.Context

/**
 * Screen sizes and dp conversion.
 */
object ScreenUtil {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    fun dip2px(context: Context, dp: Float): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
