/*
 * Slide labels and panels in and out with 500 ms view-property animations, and render HTML into a
 * TextView, fetching inline images off the main thread when the markup has any.
 */
package com.calvonex.smart.sxbwg.m.extensions

import android.graphics.drawable.Drawable
import android.text.Html
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.utils.ScreenUtil
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.net.URL

fun TextView.slideExit(delay: Long) {
    // Runs only when the view has no vertical offset, and moves the label 64dp to the right, the
    // exact offset slideEnter checks for.
    if (translationY == 0f) animate().setStartDelay(delay).setInterpolator(AccelerateInterpolator()).setDuration(500).translationX(ScreenUtil.dip2px(context, 64f).toFloat())
}

fun TextView.slideEnter(delay: Long) {
    // Exact float comparison, so the label slides back only after a previous exit has fully
    // settled at 64dp.
    if (translationX == ScreenUtil.dip2px(context, 64F).toFloat()) {
        animate().setStartDelay(delay).setInterpolator(DecelerateInterpolator()).setDuration(500).translationX(0f)
    }
}

fun LinearLayout.slideEnter(delay: Long) {
    animate().setStartDelay(delay).setInterpolator(DecelerateInterpolator()).setDuration(500).translationY(0f)
}

fun LinearLayout.slideExit(delay: Long) {
    animate().setStartDelay(delay).setInterpolator(AccelerateInterpolator()).setDuration(500).translationY(-ScreenUtil.dip2px(context, 420F).toFloat())
}

fun TextView.setTextFromHtml(text: String) {
    if (text.contains("<img")) {
        val imageGetter = Html.ImageGetter { source ->
            var drawable: Drawable?
            var url: URL
            url = URL(source)
            try {
                drawable = Drawable.createFromStream(url.openStream(), "img")
            }catch (e: Exception){
                return@ImageGetter null
            }
            // Each image is scaled to a square the size of the text, so a 42px text size gives
            // bounds 0,0,42,42.
            drawable?.setBounds(0, 0, this.textSize.toInt(), this.textSize.toInt())
            drawable
        }
        doAsync {
            // Html.fromHtml calls the getter synchronously, so the images download here on the
            // background thread, and only the finished Spanned is set on the UI thread.
            val spanned = Html.fromHtml(text, imageGetter, null)
            uiThread {
                this@setTextFromHtml.text = spanned
            }
        }

    } else {
        this.text = Html.fromHtml(text)
    }
}
