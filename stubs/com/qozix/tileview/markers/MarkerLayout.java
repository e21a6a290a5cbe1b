/*
 * Stand-in replacement for TileView 2.x's MarkerLayout, written for this project from the app's calls:
 * the marker layer of the tile view. Each marker is a child view placed at a map point (unscaled map
 * pixels) times the current scale, offset by its anchors (fractions of its own size, -0.5f centres it).
 * Markers added as "sized" are drawn at their natural size times the marker size factor; the others at
 * their natural size. Taps are hit-tested here and reported to the MarkerTapListener.
 */
package com.qozix.tileview.markers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class MarkerLayout extends ViewGroup {

    public interface MarkerTapListener {
        void onMarkerTap(View view, int x, int y);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public double x;
        public double y;
        public float anchorX;
        public float anchorY;
        public boolean sized;

        public LayoutParams(double x, double y, float anchorX, float anchorY, boolean sized) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.sized = sized;
        }
    }

    private final Rect mHitRect = new Rect();
    private float mScale = 1f;
    private float mMarkerSizeFactor = 1f;
    private MarkerTapListener mMarkerTapListener;

    public MarkerLayout(Context context) {
        super(context);
    }

    public void setScale(float scale) {
        mScale = scale;
        requestLayout();
    }

    /** The factor applied to the natural size of the markers added as sized. */
    public void setMarkerSizeFactor(float factor) {
        if (factor != mMarkerSizeFactor) {
            mMarkerSizeFactor = factor;
            requestLayout();
        }
    }

    public void setMarkerTapListener(MarkerTapListener listener) {
        mMarkerTapListener = listener;
    }

    public void addMarker(View view, double x, double y, float anchorX, float anchorY, boolean sized) {
        addView(view, new LayoutParams(x, y, anchorX, anchorY, sized));
    }

    public void moveMarker(View view, double x, double y) {
        LayoutParams params = getMarkerParams(view);
        if (params == null) {
            return;
        }
        params.x = x;
        params.y = y;
        layoutMarker(view);
    }

    public void removeMarker(View view) {
        if (view != null && view.getParent() == this) {
            removeView(view);
        }
    }

    /** The placement of a marker of this layer, or null when the view is not one of its markers. */
    public LayoutParams getMarkerParams(View view) {
        if (view == null || view.getParent() != this) {
            return null;
        }
        return (LayoutParams) view.getLayoutParams();
    }

    /**
     * Reports the topmost visible marker under the layer point (x, y) to the tap listener, with the
     * view coordinates of the tap (viewX, viewY). Returns whether a marker was hit.
     */
    public boolean processTap(int x, int y, int viewX, int viewY) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(mHitRect);
            if (mHitRect.contains(x, y)) {
                if (mMarkerTapListener != null) {
                    mMarkerTapListener.onMarkerTap(child, viewX, viewY);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(unspecified, unspecified);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.sized && mMarkerSizeFactor != 1f) {
                int width = Math.round(child.getMeasuredWidth() * mMarkerSizeFactor);
                int height = Math.round(child.getMeasuredHeight() * mMarkerSizeFactor);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                layoutMarker(child);
            }
        }
    }

    private void layoutMarker(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = (int) Math.round(params.x * mScale + params.anchorX * width);
        int top = (int) Math.round(params.y * mScale + params.anchorY * height);
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, -0.5f, -0.5f, false);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return generateDefaultLayoutParams();
    }
}
