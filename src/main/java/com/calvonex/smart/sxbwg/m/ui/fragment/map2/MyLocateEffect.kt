/*
 * Drives the hop with one ValueAnimator on the marker's translationY. It swings between 0 and
 * -size without end, so one full up-and-down cycle takes twice duration.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import android.animation.ValueAnimator
import android.view.View
import com.calvonex.frame.tileview.effect.MarkerLocatedEffect

/**
 * A located marker hops up and down: [duration] ms per hop, [size] px high.
 */
class MyLocateEffect(private val duration: Int, private val size: Int) : MarkerLocatedEffect() {

    private var animator: ValueAnimator? = null

    override fun start(marker: View) {
        // Stopping first cancels any earlier hop, so repeated start calls leave only one animator
        // running.
        stop(marker)
        animator = ValueAnimator.ofFloat(0f, -size.toFloat()).apply {
            duration = this@MyLocateEffect.duration.toLong()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { marker.translationY = it.animatedValue as Float }
            start()
        }
    }

    override fun stop(marker: View) {
        animator?.cancel()
        animator = null
        // Resets the offset, because a cancelled animator leaves the marker at its last frame's
        // position.
        marker.translationY = 0f
    }
}
