package com.calvonex.frame.player.library.utils

import java.util.Locale

/**
 * Formatting for player controls: a progress bar runs 0..1000 and times show as "mm:ss".
 */
object ControllerUtil {

    private const val PROGRESS_MAX = 1000

    /**
     * pos as a share of duration on a 0..1000 bar, e.g. 50000 of 200000 ms is 250. An unknown or
     * zero duration gives 0.
     */
    fun progressBarValue(duration: Long, pos: Long): Int {
        if (duration <= 0) return 0
        return (pos * PROGRESS_MAX / duration).coerceIn(0, PROGRESS_MAX.toLong()).toInt()
    }

    /**
     * Milliseconds as "mm:ss", e.g. 83000 is "01:23". Minutes are not wrapped into hours, and a
     * negative or unknown time shows as "00:00".
     */
    fun stringForTime(ms: Long): String {
        val totalSeconds = if (ms > 0) ms / 1000 else 0
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }
}
