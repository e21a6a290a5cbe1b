// Stand-in replacement for SmartRefreshLayout's SmartRefreshLayout, written for this project from the
// app's calls: setOnRefreshListener/setOnLoadMoreListener, finishRefresh(), finishLoadMore() and
// finishLoadMore(delayed, success, noMoreData).
// Holds one content child. Pulling down while the content is at its top calls onRefresh; pulling up
// while it is at its end, or scrolling the content to its end, calls onLoadMore (not after
// noMoreData, until the next refresh). A spinning ProgressBar shows above or below the content
// until finishRefresh/finishLoadMore. Needs no header or footer classes in the layout.
package com.scwang.smart.refresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 250;

    private final ProgressBar header;
    private final ProgressBar footer;
    /** Height of the strip the header or footer shows in, and the drag distance that triggers. */
    private final int areaHeight;
    private final int maxOffset;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData;
    private int state = STATE_IDLE;

    private float downY;
    private float dragStartY;
    private boolean dragging;
    private boolean dragDown;
    private float offset;
    private ValueAnimator animator;
    private boolean wasAtEnd;

    private RecyclerView scrollingRecycler;

    /** Noticed on every scroll in the window (drawn frames). */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkReachedEnd();
                }
            };

    /** Noticed at once when the content is a RecyclerView. */
    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            checkReachedEnd();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        areaHeight = Math.round(56 * density);
        maxOffset = areaHeight * 3;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = Math.round(32 * density);
        int margin = (areaHeight - size) / 2;

        header = new ProgressBar(context);
        header.setIndeterminate(true);
        header.setVisibility(INVISIBLE);
        LayoutParams headerLp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerLp.topMargin = margin;
        addView(header, headerLp);

        footer = new ProgressBar(context);
        footer.setIndeterminate(true);
        footer.setVisibility(INVISIBLE);
        LayoutParams footerLp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerLp.bottomMargin = margin;
        addView(footer, footerLp);
    }

    /** The one child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** The scrolling view inside the content (the content itself when it scrolls). */
    private View getScrollTarget() {
        View content = getContent();
        View target = findScrollable(content);
        return target != null ? target : content;
    }

    private static View findScrollable(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts loading more once each time the scrolled content arrives at its end. */
    private void checkReachedEnd() {
        View target = getScrollTarget();
        boolean atEnd = target != null && target.canScrollVertically(-1) && !target.canScrollVertically(1);
        if (atEnd && !wasAtEnd && !dragging && canLoadMore()) {
            startLoadMore();
        }
        wasAtEnd = atEnd;
    }

    private boolean canScroll(int direction) {
        View target = getScrollTarget();
        return target != null && target.canScrollVertically(direction);
    }

    private boolean canRefresh() {
        return refreshListener != null && state == STATE_IDLE;
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !noMoreData && state == STATE_IDLE;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == STATE_REFRESHING) {
            state = STATE_IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == STATE_LOADING) {
            state = STATE_IDLE;
            animateTo(0);
        }
        return this;
    }

    /**
     * The success argument is ignored in this stub, unlike SmartRefreshLayout, which passes it to
     * the footer so it can show a finished or failed load.
     */
    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SmartRefreshLayout.this.noMoreData = noMoreData;
                finishLoadMore();
            }
        }, Math.max(0, delayed));
        return this;
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        noMoreData = false;
        animateTo(areaHeight);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        animateTo(-areaHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void tryStartDrag(float y) {
        float dy = y - downY;
        if (dy > touchSlop && canRefresh() && !canScroll(-1)) {
            dragging = true;
            dragDown = true;
            dragStartY = downY + touchSlop;
        } else if (dy < -touchSlop && canLoadMore() && !canScroll(1)) {
            dragging = true;
            dragDown = false;
            dragStartY = downY - touchSlop;
        }
        if (dragging && animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    tryStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    tryStartDrag(ev.getY());
                }
                if (dragging) {
                    float distance = (ev.getY() - dragStartY) * DRAG_RATE;
                    if (dragDown) {
                        applyOffset(Math.max(0, Math.min(distance, maxOffset)));
                    } else {
                        applyOffset(Math.min(0, Math.max(distance, -maxOffset)));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (dragDown && offset >= areaHeight && canRefresh()) {
                        startRefresh();
                    } else if (!dragDown && -offset >= areaHeight && canLoadMore()) {
                        startLoadMore();
                    } else {
                        animateTo(0);
                    }
                }
                return true;
            default:
                return dragging;
        }
    }

    private void applyOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(value - areaHeight);
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(value + areaHeight);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    applyOffset(target);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        View target = getScrollTarget();
        if (target instanceof RecyclerView) {
            scrollingRecycler = (RecyclerView) target;
            scrollingRecycler.addOnScrollListener(recyclerScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        if (scrollingRecycler != null) {
            scrollingRecycler.removeOnScrollListener(recyclerScrollListener);
            scrollingRecycler = null;
        }
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
