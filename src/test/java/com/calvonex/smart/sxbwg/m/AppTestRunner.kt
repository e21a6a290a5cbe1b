package com.calvonex.smart.sxbwg.m

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import museumserver.MuseumServer
import org.junit.Assert.fail
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric runner whose sandboxes share one backend replacement: its package is loaded once,
 * outside the sandboxes, so every test class talks to the same running server.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("museumserver")
                    .build()
}

/** Starts the backend replacement (once) and clears what earlier tests left in it. */
fun freshBackend() {
    MuseumServer.start()
    MuseumServer.reset()
}

/** Runs the main looper until [done] holds, while the network answers on other threads. */
fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** A lifecycle that stays resumed, for requests made outside a screen. */
fun resumedLifecycle(): Lifecycle {
    val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle() = registry
    }
    owner.registry.currentState = Lifecycle.State.RESUMED
    return owner.registry
}
