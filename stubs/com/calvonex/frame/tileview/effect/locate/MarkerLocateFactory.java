/*
 * Stand-in for the map library's MarkerLocateFactory, written for this project from the app's calls:
 * hands HDTileView a new MarkerLocatedEffect for each marker it locates.
 */
package com.calvonex.frame.tileview.effect.locate;

import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;

public interface MarkerLocateFactory {

    MarkerLocatedEffect getLocateEffect();
}
