/*
 * Logging helpers: log prints any value with an optional tag under MyTest and returns that value
 * for chaining; getCurrentTime formats the current time.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date

fun <T> T.log(tag: String = ""): T {
    Log.e("MyTest", "${tag}：${this}")
    return this
}

fun getCurrentTime(): String {
    val timeStamp: Long = System.currentTimeMillis()
    val date = Date(timeStamp)
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
}
