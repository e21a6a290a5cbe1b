/*
 * Stand-in replacement for TileView 2.x's ZoomPanLayout, written for this project from the app's calls:
 * a ViewGroup that lays its content layers out at the base size times the scale and pans them by
 * scrolling. Pinch zoom goes through ScaleGestureDetector, drag, fling and tap through GestureDetector.
 * Listeners hear gestures with their Origination and programmatic slides with a null Origination.
 */
package com.qozix.tileview.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class ZoomPanLayout extends ViewGroup {

    public interface ZoomPanListener {
        enum Origination { DRAG, FLING, PINCH }

        void onPanBegin(int x, int y, Origination origin);

        void onPanUpdate(int x, int y, Origination origin);

        void onPanEnd(int x, int y, Origination origin);

        void onZoomBegin(float scale, Origination origin);

        void onZoomUpdate(float scale, Origination origin);

        void onZoomEnd(float scale, Origination origin);
    }

    private static final int SLIDE_DURATION = 400;

    private final Set<ZoomPanListener> mZoomPanListeners = new LinkedHashSet<>();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;

    private int mBaseWidth;
    private int mBaseHeight;
    private float mScale = 1f;
    private float mMinScale = 0f;
    private float mMaxScale = 1f;
    private boolean mFillViewport;
    /** A scale asked for before the view had a size, applied once it has one. */
    private float mPendingScale = Float.NaN;
    /** A map point to centre on, asked for before the view had a size. */
    private double[] mPendingCenter;

    private ValueAnimator mSlideAnimator;
    private boolean mIsDragging;
    private boolean mIsFlinging;
    private boolean mFlingStarted;

    public ZoomPanLayout(Context context) {
        super(context);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                stopMotion();
                if (mIsDragging) {
                    mIsDragging = false;
                    notifyPanEnd(ZoomPanListener.Origination.DRAG);
                }
                notifyZoomBegin(ZoomPanListener.Origination.PINCH);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = constrainScale(mScale * detector.getScaleFactor());
                if (scale > 0f) {
                    applyScaleAt(scale, detector.getFocusX(), detector.getFocusY());
                }
                notifyZoomUpdate(ZoomPanListener.Origination.PINCH);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                notifyZoomEnd(ZoomPanListener.Origination.PINCH);
            }
        });
        // This stub handles only single taps, with no zoom on a double tap, whereas TileView's
        // ZoomPanLayout zooms in on a double tap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopMotion();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                if (!mIsDragging) {
                    mIsDragging = true;
                    notifyPanBegin(ZoomPanListener.Origination.DRAG);
                }
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                notifyPanUpdate(ZoomPanListener.Origination.DRAG);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                int limitX = getScaledWidth() - getWidth();
                int limitY = getScaledHeight() - getHeight();
                mScroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY),
                        limitX < 0 ? limitX / 2 : 0, limitX < 0 ? limitX / 2 : limitX,
                        limitY < 0 ? limitY / 2 : 0, limitY < 0 ? limitY / 2 : limitY);
                mFlingStarted = true;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap(e);
                return true;
            }
        });
    }

    public boolean addZoomPanListener(ZoomPanListener listener) {
        return mZoomPanListeners.add(listener);
    }

    /** Sets the size of the content at scale 1. */
    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        updateScale();
        requestLayout();
    }

    public int getBaseWidth() {
        return mBaseWidth;
    }

    public int getBaseHeight() {
        return mBaseHeight;
    }

    public int getScaledWidth() {
        return Math.round(mBaseWidth * mScale);
    }

    public int getScaledHeight() {
        return Math.round(mBaseHeight * mScale);
    }

    public void setScaleLimits(float min, float max) {
        mMinScale = min;
        mMaxScale = max;
        updateScale();
    }

    /** When set, the smallest scale is the one at which the whole content fits the view. */
    protected void setFillViewport(boolean fill) {
        mFillViewport = fill;
        updateScale();
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Sets the scale within the limits, keeping the centre of the view on the same content point. A
     * scale that can only be resolved once the view has a size (for example 0 with the fill limit) is
     * kept and applied then.
     */
    public void setScale(float scale) {
        float constrained = constrainScale(scale);
        if (constrained <= 0f) {
            mPendingScale = scale;
            return;
        }
        mPendingScale = Float.NaN;
        applyScaleAt(constrained, getWidth() / 2f, getHeight() / 2f);
    }

    /** Hook for subclasses, called whenever the scale changes. */
    protected void onScaleChanged(float scale, float previous) {
    }

    /** Hook for subclasses, called for a tap that was not a drag. */
    protected void onSingleTap(MotionEvent event) {
    }

    /** Scrolls so that the content point (x, y), in unscaled pixels, is at the centre of the view. */
    protected void scrollToAndCenter(double x, double y) {
        if (getWidth() == 0 || getHeight() == 0) {
            mPendingCenter = new double[]{x, y};
            return;
        }
        mPendingCenter = null;
        scrollTo((int) Math.round(x * mScale - getWidth() / 2.0), (int) Math.round(y * mScale - getHeight() / 2.0));
    }

    /**
     * Animates the scale to {@code scale} and the centre of the view to the content point (x, y), in
     * unscaled pixels.
     */
    protected void slideToAndCenter(final double x, final double y, float scale) {
        stopMotion();
        final float endScale = constrainScale(scale) > 0f ? constrainScale(scale) : mScale;
        if (getWidth() == 0 || getHeight() == 0) {
            setScale(scale);
            scrollToAndCenter(x, y);
            return;
        }
        final float startScale = mScale;
        final double startX = (getScrollX() + getWidth() / 2.0) / startScale;
        final double startY = (getScrollY() + getHeight() / 2.0) / startScale;
        final boolean zooming = endScale != startScale;
        mSlideAnimator = ValueAnimator.ofFloat(0f, 1f);
        mSlideAnimator.setDuration(SLIDE_DURATION);
        mSlideAnimator.setInterpolator(new DecelerateInterpolator());
        mSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                float s = startScale + (endScale - startScale) * f;
                double cx = startX + (x - startX) * f;
                double cy = startY + (y - startY) * f;
                setScaleOnly(s);
                scrollTo((int) Math.round(cx * s - getWidth() / 2.0), (int) Math.round(cy * s - getHeight() / 2.0));
                notifyPanUpdate(null);
                if (zooming) {
                    notifyZoomUpdate(null);
                }
            }
        });
        mSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyPanBegin(null);
                if (zooming) {
                    notifyZoomBegin(null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyPanEnd(null);
                if (zooming) {
                    notifyZoomEnd(null);
                }
            }
        });
        mSlideAnimator.start();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(constrainScroll(x, getScaledWidth() - getWidth()), constrainScroll(y, getScaledHeight() - getHeight()));
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            if (mIsFlinging) {
                notifyPanUpdate(ZoomPanListener.Origination.FLING);
            }
            postInvalidateOnAnimation();
        } else if (mIsFlinging) {
            mIsFlinging = false;
            notifyPanEnd(ZoomPanListener.Origination.FLING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mIsDragging) {
                mIsDragging = false;
                notifyPanEnd(ZoomPanListener.Origination.DRAG);
            }
            if (mFlingStarted) {
                mFlingStarted = false;
                mIsFlinging = true;
                notifyPanBegin(ZoomPanListener.Origination.FLING);
                postInvalidateOnAnimation();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int scaledWidth = getScaledWidth();
        int scaledHeight = getScaledHeight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(resolveSize(scaledWidth, widthMeasureSpec), resolveSize(scaledHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int scaledWidth = getScaledWidth();
        int scaledHeight = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, scaledWidth, scaledHeight);
            }
        }
        if (mPendingCenter != null) {
            scrollToAndCenter(mPendingCenter[0], mPendingCenter[1]);
        } else {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    private void updateScale() {
        setScale(Float.isNaN(mPendingScale) ? mScale : mPendingScale);
    }

    private float getEffectiveMinScale() {
        float min = mMinScale;
        if (mFillViewport && getWidth() > 0 && getHeight() > 0 && mBaseWidth > 0 && mBaseHeight > 0) {
            min = Math.max(min, Math.min(getWidth() / (float) mBaseWidth, getHeight() / (float) mBaseHeight));
        }
        return min;
    }

    private float constrainScale(float scale) {
        float min = getEffectiveMinScale();
        return Math.max(min, Math.min(mMaxScale, scale));
    }

    private static int constrainScroll(int value, int limit) {
        if (limit < 0) {
            return limit / 2;
        }
        return Math.max(0, Math.min(value, limit));
    }

    /** Changes the scale, keeping the content point under the view point (focusX, focusY) in place. */
    private void applyScaleAt(float scale, float focusX, float focusY) {
        float previous = mScale;
        double contentX = (getScrollX() + focusX) / previous;
        double contentY = (getScrollY() + focusY) / previous;
        setScaleOnly(scale);
        scrollTo((int) Math.round(contentX * scale - focusX), (int) Math.round(contentY * scale - focusY));
    }

    private void setScaleOnly(float scale) {
        float previous = mScale;
        if (scale == previous) {
            return;
        }
        mScale = scale;
        onScaleChanged(scale, previous);
        requestLayout();
        invalidate();
    }

    private void stopMotion() {
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
            mSlideAnimator = null;
        }
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        if (mIsFlinging) {
            mIsFlinging = false;
            notifyPanEnd(ZoomPanListener.Origination.FLING);
        }
    }

    private void notifyPanBegin(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onPanBegin(getScrollX(), getScrollY(), origin);
        }
    }

    private void notifyPanUpdate(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onPanUpdate(getScrollX(), getScrollY(), origin);
        }
    }

    private void notifyPanEnd(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onPanEnd(getScrollX(), getScrollY(), origin);
        }
    }

    private void notifyZoomBegin(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onZoomBegin(mScale, origin);
        }
    }

    private void notifyZoomUpdate(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onZoomUpdate(mScale, origin);
        }
    }

    private void notifyZoomEnd(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onZoomEnd(mScale, origin);
        }
    }
}
