/*
 * Locate factory for the tile view that returns a new MyLocateEffect, built with the arguments 600
 * and 30, on every call.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import com.calvonex.frame.tileview.effect.MarkerLocatedEffect
import com.calvonex.frame.tileview.effect.locate.MarkerLocateFactory

class MyLocateEffectFactory : MarkerLocateFactory {
    override fun getLocateEffect(): MarkerLocatedEffect {
        return MyLocateEffect(600, 30)
    }
}
