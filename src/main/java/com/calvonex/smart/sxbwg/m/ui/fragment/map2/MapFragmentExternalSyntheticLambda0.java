package com.calvonex.smart.sxbwg.m.ui.fragment.map2;

import android.animation.ValueAnimator;

/**
 * Animator update listener. Each instance keeps its own index and four floats. It passes them,
 * with the animator, to MapFragment.animationStep1 on every frame.
 */
public final class MapFragmentExternalSyntheticLambda0 implements ValueAnimator.AnimatorUpdateListener {
    public final int index;
    public final MapFragment fragment;
    public final float value1;
    public final float value2;
    public final float value3;
    public final float value4;

    public MapFragmentExternalSyntheticLambda0(int index, MapFragment mapFragment, float value1, float value2, float value3, float value4) {
        this.index = index;
        this.fragment = mapFragment;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MapFragment.animationStep1(this.index, this.fragment, this.value1, this.value2, this.value3, this.value4, valueAnimator);
    }
}
