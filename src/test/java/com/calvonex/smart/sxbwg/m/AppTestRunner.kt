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
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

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

/**
 * Lets the main looper's clock run along with real time until [done] holds, while the network
 * answers on other threads (idleFor keeps endless animations from spinning the looper forever).
 */
fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
    ShadowChoreographer.setPaused(true)
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Lets [ms] of app time pass on the main looper. */
fun pass(ms: Long = 500) {
    ShadowChoreographer.setPaused(true)
    val end = System.nanoTime() + ms * 1_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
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
