package com.calvonex.smart.sxbwg.m.ui.fragment.map2;

import android.animation.ValueAnimator;

/**
 * Same as the Lambda0 listener, but each frame goes to MapFragment.animationStep2 instead.
 */
public final class MapFragmentExternalSyntheticLambda11 implements ValueAnimator.AnimatorUpdateListener {
    public final int index;
    public final MapFragment fragment;
    public final float value1;
    public final float value2;
    public final float value3;
    public final float value4;

    public MapFragmentExternalSyntheticLambda11(int index, MapFragment mapFragment, float value1, float value2, float value3, float value4) {
        this.index = index;
        this.fragment = mapFragment;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MapFragment.animationStep2(this.index, this.fragment, this.value1, this.value2, this.value3, this.value4, valueAnimator);
    }
}
