// Stand-in replacement for Anko Commons' toast helper, written for this project from the app's calls:
// toast("...") on an Activity or activity?.toast(...). Shows a short android.widget.Toast.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
