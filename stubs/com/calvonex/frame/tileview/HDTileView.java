/*
 * Stand-in for the map library's HDTileView, written for this project from the app's calls: the floor
 * map. init sets the map size (map pixels) and the scale limits; addSample loads the whole floor image
 * with Glide into the background layer (no tiles are loaded, tileRoot is unused); placed markers are
 * ImageViews loading their icon with Glide, centred on their map point and sized by the marker rule
 * below; locating marks markers at given map points, runs the MarkerLocatedEffect from the factory on
 * them and centres the view on them. tipView is a hint centred in the view while the floor image loads.
 *
 * Marker size rule for placed markers: their natural image size times maxMarkerScaleLevel when the
 * markers have a fixed size, otherwise times the map scale but never more than maxMarkerScaleLevel
 * (default 1). Markers added with addMarker keep their natural size.
 */
package com.calvonex.frame.tileview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;
import com.calvonex.frame.tileview.effect.locate.MarkerLocateFactory;
import com.qozix.tileview.TileView;

import java.util.ArrayList;
import java.util.List;

public class HDTileView extends TileView {

    /** The longest side the floor image is decoded at. */
    private static final int MAX_SAMPLE_SIDE = 4096;
    private static final int ANIMATION_DURATION = 300;

    private final List<HDMarker> mMarkers = new ArrayList<>();
    private final TextView mTipView;
    private int mDefaultMarkerResId;
    private float mMaxMarkerScaleLevel = 1f;
    private boolean mMarkerFixedSize;
    private boolean mFirstLoadWithAnim = true;
    private boolean mShowMarkerZoomAnimation = true;
    private MarkerLocateFactory mLocateFactory;

    public HDTileView(Context context) {
        super(context);
        mTipView = new TextView(context);
        mTipView.setText("地图加载中…");
        mTipView.setTextColor(Color.GRAY);
        mTipView.setGravity(Gravity.CENTER);
        addView(mTipView);
        updateMarkerSizeFactor();
    }

    /**
     * Sets the map size in map pixels and the scale limits, and starts at the smallest scale, centred.
     * The map is drawn from the image given to addSample; tileRoot and cacheTiles are not used.
     */
    public void init(float minScale, float maxScale, int width, int height, String tileRoot, boolean cacheTiles) {
        setSize(width, height);
        setScaleLimits(minScale, maxScale);
        setScale(minScale);
        scrollToAndCenter(width / 2.0, height / 2.0);
    }

    /** The smallest scale becomes the one at which the whole map fits the view (scale 0 shows the whole floor). */
    public void setMinimumScaleFullScreen() {
        setFillViewport(true);
    }

    /** The image shown by placed markers while their icon loads or when it fails. */
    public void setdefaultMakerResId(int resId) {
        mDefaultMarkerResId = resId;
    }

    /** Loads the whole floor image from the URL into the background layer. */
    public void addSample(String url) {
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(url);
        int width = getBaseWidth();
        int height = getBaseHeight();
        if (width > 0 && height > 0) {
            float factor = Math.min(1f, MAX_SAMPLE_SIDE / (float) Math.max(width, height));
            request = request.override(Math.max(1, Math.round(width * factor)), Math.max(1, Math.round(height * factor)));
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                mTipView.setText("地图加载失败");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                mTipView.setVisibility(GONE);
                if (mFirstLoadWithAnim) {
                    ImageView sample = getSampleView();
                    sample.setAlpha(0f);
                    sample.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
                }
                return false;
            }
        }).into(getSampleView());
    }

    public void setMaxMarkerScaleLevel(float level) {
        mMaxMarkerScaleLevel = level;
        updateMarkerSizeFactor();
    }

    public void setIsMarkerFixedSize(boolean fixedSize) {
        mMarkerFixedSize = fixedSize;
        updateMarkerSizeFactor();
    }

    /** Whether the floor image fades in when it arrives. */
    public void setFirstLoadWithAnim(boolean withAnim) {
        mFirstLoadWithAnim = withAnim;
    }

    /** Whether placed markers grow in from nothing. */
    public void showMarkerZoomAnimation(boolean show) {
        mShowMarkerZoomAnimation = show;
    }

    public void setMarkerLocatedEffect(MarkerLocateFactory factory) {
        mLocateFactory = factory;
    }

    public TextView getTipView() {
        return mTipView;
    }

    /** The markers placed with placeMarkerWithScale, in placing order. */
    public List<HDMarker> getAllMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Places an ImageView marker centred on the map point (x, y), loading its icon from the URL. */
    public View placeMarkerWithScale(String url, double x, double y, Object tag) {
        ImageView view = new ImageView(getContext());
        view.setTag(tag);
        getMarkerLayout().addMarker(view, x, y, -0.5f, -0.5f, true);
        loadMarkerImage(view, url);
        mMarkers.add(new HDMarker(view, x, y));
        if (mShowMarkerZoomAnimation) {
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
        }
        return view;
    }

    /** Loads another icon into a marker view. */
    public void updateMarkerImg(View view, String url) {
        if (view instanceof ImageView) {
            loadMarkerImage((ImageView) view, url);
        }
    }

    /** Stops the effects of all located markers; none is located afterwards. */
    public void clearMarkerAnimation() {
        for (HDMarker marker : mMarkers) {
            if (marker.located) {
                if (marker.effect != null) {
                    marker.effect.stop(marker.getMarkerView());
                    marker.effect = null;
                }
                marker.located = false;
            }
        }
    }

    /** Removes every marker placed with placeMarkerWithScale (markers added with addMarker stay). */
    public void remmoveAllMarkers() {
        clearMarkerAnimation();
        for (HDMarker marker : mMarkers) {
            removeMarker(marker.getMarkerView());
        }
        mMarkers.clear();
    }

    /**
     * Locates the placed markers at the map point (x, y), compared in whole map pixels, and centres the
     * view on it, sliding there when animate is true. Markers located before stop being located.
     */
    public void locateByMarkerPoint(double x, double y, boolean animate) {
        clearMarkerAnimation();
        for (HDMarker marker : mMarkers) {
            if ((int) marker.x == (int) x && (int) marker.y == (int) y) {
                locate(marker);
            }
        }
        if (animate) {
            slideToAndCenterWithScale(x, y, getScale());
        } else {
            scrollToAndCenter(x, y);
        }
    }

    /**
     * Locates the placed markers at each of the map points and slides to the centre of the points.
     * Markers located before stop being located.
     */
    public void locateByMultiMarkerPoint(List<Point> points) {
        clearMarkerAnimation();
        if (points == null || points.isEmpty()) {
            return;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point point : points) {
            for (HDMarker marker : mMarkers) {
                if ((int) marker.x == point.x && (int) marker.y == point.y) {
                    locate(marker);
                }
            }
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        slideToAndCenterWithScale((minX + maxX) / 2.0, (minY + maxY) / 2.0, getScale());
    }

    private void locate(HDMarker marker) {
        if (marker.located) {
            return;
        }
        marker.located = true;
        if (mLocateFactory != null) {
            MarkerLocatedEffect effect = mLocateFactory.getLocateEffect();
            if (effect != null) {
                marker.effect = effect;
                effect.start(marker.getMarkerView());
            }
        }
    }

    private void loadMarkerImage(ImageView view, String url) {
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(url)
                .dontTransform()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        if (mDefaultMarkerResId != 0) {
            request = request.placeholder(mDefaultMarkerResId).error(mDefaultMarkerResId);
        }
        request.into(view);
    }

    private void updateMarkerSizeFactor() {
        float factor = mMarkerFixedSize ? mMaxMarkerScaleLevel : Math.min(getScale(), mMaxMarkerScaleLevel);
        getMarkerLayout().setMarkerSizeFactor(factor);
    }

    @Override
    protected void onScaleChanged(float scale, float previous) {
        super.onScaleChanged(scale, previous);
        updateMarkerSizeFactor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTipView.getVisibility() != GONE) {
            mTipView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mTipView.getVisibility() != GONE) {
            int width = mTipView.getMeasuredWidth();
            int height = mTipView.getMeasuredHeight();
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            mTipView.layout(left, top, left + width, top + height);
        }
    }

    /** Keeps the tip in the middle of the view whatever part of the map is shown. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mTipView.setTranslationX(l);
        mTipView.setTranslationY(t);
    }
}
