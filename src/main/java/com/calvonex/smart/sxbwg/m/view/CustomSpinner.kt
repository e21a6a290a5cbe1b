/*
 * Reports when the spinner's list opens and closes. A click sets a flag and reports opening. The
 * next time the window regains focus with the flag set, the flag is cleared and closing is
 * reported.
 */
package com.calvonex.smart.sxbwg.m.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner that tells when its list opens (on click) and closes (when the window gets focus back).
 */
class CustomSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSpinner(context, attrs) {

    interface OnSpinnerEventsListener {
        fun onSpinnerOpened()
        fun onSpinnerClosed()
    }

    private var listener: OnSpinnerEventsListener? = null
    /**
     * Keeps a focus gain that no click preceded from being reported as a close.
     */
    private var openInitiated = false

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
        listener = onSpinnerEventsListener
    }

    override fun performClick(): Boolean {
        openInitiated = true
        listener?.onSpinnerOpened()
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (openInitiated && hasWindowFocus) {
            openInitiated = false
            listener?.onSpinnerClosed()
        }
    }
}
