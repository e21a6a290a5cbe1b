// Stand-in replacement for Anko Commons' doAsync/uiThread, written for this project from the app's calls:
// doAsync { ...background work...; uiThread { ...main thread... } } on a TextView and on MapPresenter.
// The task runs on a shared pool of daemon threads; uiThread posts to the main looper and skips the
// block when the receiver has been garbage collected.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            // Without a handler the exception is kept in the returned Future.
            if (exceptionHandler != null) exceptionHandler(t) else throw t
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        val ref = weakRef.get() ?: return false
        f(ref)
    } else {
        BackgroundExecutor.mainHandler.post {
            val ref = weakRef.get()
            if (ref != null) f(ref)
        }
    }
    return true
}

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newFixedThreadPool(
        2 * Runtime.getRuntime().availableProcessors()
    ) { runnable ->
        Thread(runnable, "anko-async").apply { isDaemon = true }
    }
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
