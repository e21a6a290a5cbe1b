/*
 * Resizes a TabLayout's tabs by reaching into its first child, the strip that holds one view per
 * tab. The padding and layout params of each tab view are replaced.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

/**
 * Narrows a TabLayout's indicator by giving each tab view left and right margins (in dp).
 */
object TabTool {

    fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        val strip = tabs.getChildAt(0) as LinearLayout
        val left = ScreenUtil.dip2px(tabs.context, leftDip.toFloat())
        val right = ScreenUtil.dip2px(tabs.context, rightDip.toFloat())
        for (i in 0 until strip.childCount) {
            val child = strip.getChildAt(i)
            child.setPadding(0, 0, 0, 0)
            // Width 0 with weight 1 gives every tab an equal share of the strip, minus its
            // margins.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            params.leftMargin = left
            params.rightMargin = right
            child.layoutParams = params
            child.invalidate()
        }
    }
}
