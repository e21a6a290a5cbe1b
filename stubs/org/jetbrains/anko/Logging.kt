// Stand-in replacement for Anko Commons' logging, written for this project from the app's calls:
// classes implement AnkoLogger, read loggerTag and call info { "..." }. Hands on to android.util.Log.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() = ankoTag(javaClass)
}

inline fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        Log.i(tag, message()?.toString() ?: "null")
    }
}

// android.util.Log tags were limited to 23 characters before API 26.
internal fun ankoTag(clazz: Class<*>): String {
    val tag = clazz.simpleName.ifEmpty { clazz.name.substringAfterLast('.') }
    return if (tag.length <= 23) tag else tag.substring(0, 23)
}
