// Stand-in replacement for Anko Commons' intent helpers, written for this project from the app's calls:
// startActivity<T>(k to v, ...) (also startActivity<T>(params = *arr)), activity.startActivityForResult<T>(code, k to v, ...)
// and intentFor<T>(k to v, ...). The extras are put into the Intent by AnkoInternals.createIntent.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(this, T::class.java, params)
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)
