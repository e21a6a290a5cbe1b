/*
 * Stand-in for the map library's MarkerLocatedEffect, written for this project from the app's calls:
 * the effect a located marker shows. HDTileView asks its MarkerLocateFactory for a new effect for each
 * marker it locates, calls start(marker) with the marker's view, and stop(marker) when the marker stops
 * being located (clearMarkerAnimation, a new locate, or removal of the markers). A subclass runs its
 * own animation on the view in start and undoes it in stop.
 */
package com.calvonex.frame.tileview.effect;

import android.view.View;

public abstract class MarkerLocatedEffect {

    public abstract void start(View marker);

    public abstract void stop(View marker);
}
