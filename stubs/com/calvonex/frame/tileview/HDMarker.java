/*
 * Stand-in for the map library's marker record, written for this project from the app's calls: one
 * marker placed by HDTileView.placeMarkerWithScale, with its view, its map point and whether it is
 * located (and the effect running on it while it is).
 */
package com.calvonex.frame.tileview;

import android.view.View;

import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;

public class HDMarker {

    private final View mMarkerView;
    final double x;
    final double y;
    boolean located;
    MarkerLocatedEffect effect;

    HDMarker(View markerView, double x, double y) {
        mMarkerView = markerView;
        this.x = x;
        this.y = y;
    }

    public View getMarkerView() {
        return mMarkerView;
    }

    public boolean isLocated() {
        return located;
    }
}
