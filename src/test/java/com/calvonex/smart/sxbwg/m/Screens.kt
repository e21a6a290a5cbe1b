/*
 * Draws a view into an ARGB bitmap and writes it as a PNG named after the step, replacing any
 * earlier file of that name; the Activity overload passes the window's decor view.
 */
package com.calvonex.smart.sxbwg.m

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.FileOutputStream

/** Saves what a screen shows as a PNG under target/screens. */
fun shot(activity: Activity, name: String): File = shot(activity.window.decorView, name)

fun shot(view: View, name: String): File {
    val dir = File("target/screens").apply { mkdirs() }
    // The minimum of 1 keeps createBitmap from getting a zero size when the view has not been laid
    // out.
    val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return File(dir, "$name.png").also { f -> FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
