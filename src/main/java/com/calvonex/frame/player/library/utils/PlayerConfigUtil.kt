package com.calvonex.frame.player.library.utils

import android.content.Context
import android.os.Build
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

/**
 * Player set-up shared by PlayerX.
 */
object PlayerConfigUtil {

    /**
     * Media is requested with a User-Agent naming the app package and the Android version.
     */
    fun getDataSourceFactory(context: Context): DataSource.Factory {
        val userAgent = "PlayerX (${context.packageName}; Android ${Build.VERSION.RELEASE})"
        return DefaultDataSourceFactory(context, userAgent)
    }
}
