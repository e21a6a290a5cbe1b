/*
 * Wraps a ViewPager2 in a FrameLayout and drives it. The adapter pads the pages with a copy at
 * each end, and the page callback jumps silently off those copies. A main-looper Handler reposts
 * mLoopTask between the lifecycle owner's start and stop, and touches pause it. The indicator is a
 * second child over the pager, fed the real count and real position on data changes and page
 * selection.
 */
package hd.smart.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import hd.smart.banner.indicator.Indicator;
import hd.smart.banner.indicator.IndicatorConfig;
import hd.smart.banner.util.BannerLifecycle;
import hd.smart.banner.util.BannerLifecycleObserver;

/**
 * Horizontal pager of the adapter's items that scrolls round endlessly and, while its lifecycle
 * owner is started, turns to the next page every LOOP_TIME ms. A touch holds the loop until the
 * finger lifts. An indicator, if set, sits at the bottom and follows the current page.
 */
public class Banner<T, BA extends BannerAdapter<T, ?>> extends FrameLayout implements BannerLifecycleObserver {

    /**
     * In ms, both the first delay after start or touch-up and the gap between turns.
     */
    private static final long LOOP_TIME = 3000;

    private final ViewPager2 mViewPager;
    /**
     * Uses the main looper, so the loop task runs on the UI thread, where the pager may be
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BA mAdapter;
    private Indicator mIndicator;
    // True between the owner's start and stop.
    private boolean mLooping;

    /**
     * Reposts itself after each run, so one post keeps it going until removed. With fewer than two
     * items it turns nothing but still reposts.
     */
    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            if (getRealCount() > 1) {
                // Moves one adapter page on. From the last real item, page n, it lands on copy n +
                // 1, which the scroll callback turns into page 1.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            mHandler.postDelayed(this, LOOP_TIME);
        }
    };

    /**
     * Only onChanged is overridden, so notifyDataSetChanged restarts at the first item, while
     * item-range notifications do not reach onDataChanged.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added before any indicator, so the pager is the first child and indicator views draw
        // above it.
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A selection can fire before an indicator or adapter is set. The adapter position
                // is mapped to its real index before it is passed on.
                if (mIndicator != null && mAdapter != null && getRealCount() > 0) {
                    mIndicator.onPageSelected(mAdapter.getRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Leaving a copy page at either end jumps, without animation, to the item it copies.
                if (state == ViewPager2.SCROLL_STATE_IDLE || state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Checked both when idle and when a new drag begins, so a drag never starts
                    // from a copy. With 3 items (pages 0..4), page 0 jumps to 3 and page 4 jumps
                    // to 1.
                    int count = getRealCount();
                    if (count > 1) {
                        int current = mViewPager.getCurrentItem();
                        if (current == 0) {
                            mViewPager.setCurrentItem(count, false);
                        } else if (current == count + 1) {
                            mViewPager.setCurrentItem(1, false);
                        }
                    }
                }
            }
        });
    }

    public Banner<T, BA> setAdapter(BA adapter) {
        // Detaches the observer from the old adapter first, so that adapter's changes no longer
        // reach this banner.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // Also runs for a null adapter, resetting the indicator to zero pages.
        onDataChanged();
        return this;
    }

    public BA getAdapter() {
        return mAdapter;
    }

    /**
     * Starts the loop on the owner's start, stops it on stop and destroy.
     */
    public Banner<T, BA> addBannerLifecycleObserver(LifecycleOwner owner) {
        // A null owner is ignored, and then the loop never starts, since only onStart sets
        // mLooping.
        if (owner != null) {
            owner.getLifecycle().addObserver(new BannerLifecycle(this));
        }
        return this;
    }

    public Indicator getIndicator() {
        return mIndicator;
    }

    public void setIndicator(Indicator indicator) {
        // The old indicator view is removed before the new one is added, so this path shows at
        // most one.
        if (mIndicator != null) {
            removeView(mIndicator.getIndicatorView());
        }
        mIndicator = indicator;
        if (indicator == null) return;
        addView(indicator.getIndicatorView(), indicatorLayoutParams(indicator.getIndicatorConfig()));
        // Seeds the new indicator with the current count and page, since it otherwise learns only
        // of later changes.
        indicator.onPageChanged(getRealCount(), currentRealPosition());
    }

    public Banner<T, BA> setIndicatorSpace(int space) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setIndicatorSpace(space);
            refreshIndicator();
        }
        return this;
    }

    /**
     * IndicatorConfig.LEFT (0), CENTER (1) or RIGHT (2), at the bottom of the banner.
     */
    public Banner<T, BA> setIndicatorGravity(int gravity) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setGravity(gravity);
            // Gravity changes where the indicator sits, not how it draws, so its layout params are
            // rebuilt rather than refreshed.
            mIndicator.getIndicatorView().setLayoutParams(indicatorLayoutParams(mIndicator.getIndicatorConfig()));
        }
        return this;
    }

    public Banner<T, BA> setIndicatorSelectedWidth(int width) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setSelectedWidth(width);
            refreshIndicator();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorNormalWidth(int width) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setNormalWidth(width);
            refreshIndicator();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorHeight(int height) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setHeight(height);
            refreshIndicator();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorNormalColor(int color) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setNormalColor(color);
            refreshIndicator();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorSelectedColor(int color) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setSelectedColor(color);
            refreshIndicator();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorRadius(int radius) {
        if (mIndicator != null) {
            mIndicator.getIndicatorConfig().setRadius(radius);
            refreshIndicator();
        }
        return this;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Set before starting, so a touch released while started restarts the loop. Stop and
        // destroy clear it, so a release afterwards does not.
        mLooping = true;
        startLoop();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        mLooping = false;
        stopLoop();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        mLooping = false;
        stopLoop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only watches the event; it is passed on to the pager in every case.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch cancels the pending turn. Release reposts it with a full LOOP_TIME delay, so
            // the page does not turn as soon as the finger lifts.
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mLooping) startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startLoop() {
        // Removing first leaves a single pending post however often this is called.
        mHandler.removeCallbacks(mLoopTask);
        mHandler.postDelayed(mLoopTask, LOOP_TIME);
    }

    private void stopLoop() {
        mHandler.removeCallbacks(mLoopTask);
    }

    private int getRealCount() {
        return mAdapter == null ? 0 : mAdapter.getRealCount();
    }

    private int currentRealPosition() {
        // Covers a null adapter as well as an empty list.
        if (getRealCount() == 0) return 0;
        return mAdapter.getRealPosition(mViewPager.getCurrentItem());
    }

    // New data starts again at the first item.
    private void onDataChanged() {
        // With two or more items, page 1 is the first real item and page 0 is the copy of the
        // last.
        if (getRealCount() > 1) {
            mViewPager.setCurrentItem(1, false);
        } else if (getRealCount() == 1) {
            // A single item has no copies, so it sits at page 0. An empty list moves nothing.
            mViewPager.setCurrentItem(0, false);
        }
        if (mIndicator != null) {
            mIndicator.onPageChanged(getRealCount(), currentRealPosition());
        }
    }

    /**
     * Callers reach this only with an indicator set. A config change can alter its measured size,
     * so it needs a new layout as well as a redraw.
     */
    private void refreshIndicator() {
        View view = mIndicator.getIndicatorView();
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Builds wrap-content params anchored to the bottom, with the config's margin on all four
     * sides. Any gravity other than LEFT or RIGHT centres it. For example, RIGHT with margin 14px
     * sits 14px in from the bottom and end edges.
     */
    private LayoutParams indicatorLayoutParams(IndicatorConfig config) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int horizontal;
        if (config.getGravity() == IndicatorConfig.LEFT) {
            horizontal = Gravity.START;
        } else if (config.getGravity() == IndicatorConfig.RIGHT) {
            horizontal = Gravity.END;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        params.gravity = Gravity.BOTTOM | horizontal;
        params.setMargins(config.getMargin(), config.getMargin(), config.getMargin(), config.getMargin());
        return params;
    }
}
