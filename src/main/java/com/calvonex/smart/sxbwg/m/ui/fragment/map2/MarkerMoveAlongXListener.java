package com.calvonex.smart.sxbwg.m.ui.fragment.map2;

import android.animation.ValueAnimator;

/**
 * Animator update listener. Each instance keeps its own floor and the segment's start and end
 * points. It passes them, with the animator, to MapFragment.moveMarkerAlongX on every frame.
 */
public final class MarkerMoveAlongXListener implements ValueAnimator.AnimatorUpdateListener {
    public final int floor;
    public final MapFragment fragment;
    public final float lastX;
    public final float x;
    public final float lastY;
    public final float y;

    public MarkerMoveAlongXListener(int floor, MapFragment mapFragment, float lastX, float x, float lastY, float y) {
        this.floor = floor;
        this.fragment = mapFragment;
        this.lastX = lastX;
        this.x = x;
        this.lastY = lastY;
        this.y = y;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MapFragment.moveMarkerAlongX(this.floor, this.fragment, this.lastX, this.x, this.lastY, this.y, valueAnimator);
    }
}
