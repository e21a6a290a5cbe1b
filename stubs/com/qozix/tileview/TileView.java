/*
 * Stand-in replacement for TileView 2.x's TileView, written for this project from the app's calls: a
 * ZoomPanLayout with three layers, bottom to top a background image (the whole map image, set by
 * subclasses), a path layer and a marker layer. Positions are in unscaled map pixels.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.paths.CompositePathView;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.List;

public class TileView extends ZoomPanLayout {

    private final ImageView mSampleView;
    private final CompositePathView mCompositePathView;
    private final MarkerLayout mMarkerLayout;

    public TileView(Context context) {
        super(context);
        mSampleView = new ImageView(context);
        mSampleView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mSampleView);
        mCompositePathView = new CompositePathView(context);
        addView(mCompositePathView);
        mMarkerLayout = new MarkerLayout(context);
        addView(mMarkerLayout);
    }

    /** The background layer, stretched over the whole map. */
    protected ImageView getSampleView() {
        return mSampleView;
    }

    protected MarkerLayout getMarkerLayout() {
        return mMarkerLayout;
    }

    public CompositePathView getCompositePathView() {
        return mCompositePathView;
    }

    /** A new Paint with the path layer's default settings, to adjust and pass to drawPath. */
    public Paint getDefaultPathPaint() {
        return new Paint(mCompositePathView.getDefaultPaint());
    }

    /** Draws a polyline through the map points, each a {x, y} array. */
    public void drawPath(List<double[]> points, Paint paint) {
        mCompositePathView.addPath(points, paint);
    }

    /**
     * Adds a marker view at the map point (x, y). The anchors are fractions of the view's size added to
     * its position (null means -0.5f, centred).
     */
    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        if (view == null) {
            return null;
        }
        mMarkerLayout.addMarker(view, x, y, anchorX != null ? anchorX : -0.5f, anchorY != null ? anchorY : -0.5f, false);
        return view;
    }

    public void moveMarker(View view, double x, double y) {
        mMarkerLayout.moveMarker(view, x, y);
    }

    public void removeMarker(View view) {
        mMarkerLayout.removeMarker(view);
    }

    /** Centres the view on the marker's map point, sliding there when shouldAnimate is true. */
    public void moveToMarker(View view, boolean shouldAnimate) {
        MarkerLayout.LayoutParams params = mMarkerLayout.getMarkerParams(view);
        if (params == null) {
            return;
        }
        if (shouldAnimate) {
            slideToAndCenter(params.x, params.y, getScale());
        } else {
            scrollToAndCenter(params.x, params.y);
        }
    }

    public void setMarkerTapListener(MarkerLayout.MarkerTapListener listener) {
        mMarkerLayout.setMarkerTapListener(listener);
    }

    /** Slides and zooms so that the map point (x, y) ends at the centre of the view at the given scale. */
    public void slideToAndCenterWithScale(double x, double y, float scale) {
        slideToAndCenter(x, y, scale);
    }

    @Override
    protected void onScaleChanged(float scale, float previous) {
        super.onScaleChanged(scale, previous);
        mCompositePathView.setScale(scale);
        mMarkerLayout.setScale(scale);
    }

    @Override
    protected void onSingleTap(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        mMarkerLayout.processTap(x + getScrollX(), y + getScrollY(), x, y);
    }
}
