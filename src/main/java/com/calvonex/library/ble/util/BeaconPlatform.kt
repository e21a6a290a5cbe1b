package com.calvonex.library.ble.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Main-thread executor: every runnable is posted to the main looper, in the order given.
 */
class BeaconPlatform private constructor() : Executor {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    companion object {
        private val instance: BeaconPlatform by lazy { BeaconPlatform() }

        @JvmStatic
        fun get(): BeaconPlatform = instance
    }
}
