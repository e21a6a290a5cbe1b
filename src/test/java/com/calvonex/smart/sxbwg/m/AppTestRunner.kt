package com.calvonex.smart.sxbwg.m

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.base.setApiToken
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import org.jetbrains.anko.internals.AnkoInternals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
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

    /** Each test starts a new App, which gives the process-wide player its notification listener: a new player each time. */
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        sandbox.robolectricClassLoader.loadClass("com.calvonex.frame.player.library.PlayerX")
                .getDeclaredField("player").apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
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

/** Opens a screen as the app does (an intent with these extras) and lets it settle. */
fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any?>, settleMs: Long = 300): T {
    val intent = AnkoInternals.createIntent(RuntimeEnvironment.getApplication(), cls, extras)
    return Robolectric.buildActivity(cls, intent).setup().get().also { pass(settleMs) }
}

/**
 * Opens the [expected] screen that the app started (as the system would), or fails when it was not started.
 * Other starts in between (system requests such as enabling Bluetooth) are passed over.
 */
fun <T : Activity> follow(from: Activity, expected: Class<T>, settleMs: Long = 300): T {
    var intent = shadowOf(from).nextStartedActivity
    while (intent != null && intent.component?.className != expected.name) intent = shadowOf(from).nextStartedActivity
    if (intent == null) throw AssertionError("${expected.simpleName} was not started")
    return Robolectric.buildActivity(expected, intent).setup().get().also { pass(settleMs) }
}

/** Logs a user of the sample data in through the app's login request and keeps the login as LoginActivity does. */
fun loginAs(email: String = "demo@example.com", password: String = "Demo1234"): UserProfile {
    var profile: UserProfile? = null
    var error: String? = null
    HttpManager.login(HttpSubscriber(object : OnResultCallBack<UserProfile>() {
        override fun onSuccess(result: UserProfile) { profile = result }
        override fun onError(code: Int, errorMsg: String) { error = "$code $errorMsg" }
    }, resumedLifecycle()), email, password)
    waitFor("login") { profile != null || error != null }
    val p = profile ?: throw AssertionError("login failed: $error")
    setApiToken(p.api_token)
    AccountTool.writeLoginMember(p, true)
    return p
}

/** The text of every TextView under [root], for checking what a screen shows. */
fun texts(root: View): List<String> = when (root) {
    is TextView -> listOf(root.text.toString())
    is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

/** The text of view [id] on screen [a]. */
fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

/** Clicks view [id] on screen [a]. */
fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

/** How many rows list [id] on screen [a] holds. */
fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

/** Row [i] of a list, once it is laid out. */
fun row(rv: RecyclerView, i: Int): View {
    waitFor("row $i") { rv.findViewHolderForAdapterPosition(i) != null }
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Taps row [position] of a list, as the user does. */
fun tap(rv: RecyclerView, position: Int, child: Int = 0) {
    rv.scrollToPosition(position)
    pass(100)
    val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
    (if (child == 0) row else row.findViewById(child)).performClick()
    pass(200)
}

/** The screen that [a] started next, checked to be [cls] with these [extras]. */
fun opens(a: Activity, cls: Class<*>, vararg extras: Pair<String, Any>): Intent {
    val i = shadowOf(a).nextStartedActivity ?: throw AssertionError("nothing opened")
    assertEquals(cls.name, i.component?.className)
    extras.forEach { (k, v) -> assertEquals(k, v, i.extras?.get(k)) }
    return i
}

class ExitCalled : SecurityException("exitProcess")

/** Runs [block], which must end the app through exitProcess; the exit is caught instead of ending the tests. */
@Suppress("DEPRECATION")
fun expectExit(block: () -> Unit) {
    val before = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        override fun checkExit(status: Int) = throw ExitCalled()
    })
    try {
        block()
        fail("the app did not end")
    } catch (e: ExitCalled) {
    } finally {
        System.setSecurityManager(before)
    }
}
