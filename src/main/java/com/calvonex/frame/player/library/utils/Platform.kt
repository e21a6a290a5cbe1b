package com.calvonex.frame.player.library.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Main-thread executor: every runnable is posted to the main looper, in the order given.
 */
class Platform private constructor() : Executor {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    companion object {
        private val instance: Platform by lazy { Platform() }

        @JvmStatic
        fun get(): Platform = instance
    }
}
