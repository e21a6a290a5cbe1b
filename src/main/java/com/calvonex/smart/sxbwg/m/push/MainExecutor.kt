/*
 * A plain Handler on the given Looper that adds no behaviour of its own.
 */
package com.calvonex.smart.sxbwg.m.push

import android.os.Handler
import android.os.Looper

internal class MainExecutor(looper: Looper) : Handler(looper)
