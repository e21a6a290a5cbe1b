/*
 * Turns a LinearLayoutManager into a snapping gallery. attach installs it with a LinearSnapHelper
 * and a scroll listener. From then on, every scroll frame reports item offsets to the
 * ItemTransformer, and every stop at rest reports the snapped item to the OnItemSelectedListener
 * if the item changed. onLayoutCompleted first pads the RecyclerView by half its free space and
 * waits for the relayout that this causes; after that it transforms the children and makes the
 * first selection.
 */
package com.calvonex.smart.sxbwg.m.ui.manager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gallery strip: items in a row, the one nearest the centre snaps there and becomes the
 * selected item; each item can be transformed by its distance from the centre.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface ItemTransformer {
        /**
         * @param fraction offset of the item's centre from the strip's centre, in item widths
         *                 (0 = centred, negative = left or above)
         */
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Stays at -1 until the first selection and changes only when the snapped position differs.
     */
    private int selectedPosition = -1;
    private int initialPosition;

    public GalleryLayoutManager(int orientation) {
        // Any orientation other than 0 gives a vertical strip, and the strip is never reversed.
        super(null, orientation == 0 ? HORIZONTAL : VERTICAL, false);
    }

    public void attach(RecyclerView recyclerView) {
        attach(recyclerView, 0);
    }

    public void attach(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        this.initialPosition = Math.max(0, selectedPosition);
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                transformChildren();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Selection is reported only at rest, after the snap helper has finished settling
                // an item into place.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dispatchSelected();
                }
            }
        });
        scrollToPosition(initialPosition);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    /** Scrolls until the item's centre meets the strip's centre, where it becomes the selected one. */
    @Override
    public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(rv.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the shift that puts the view's centre on the box's centre. With a box of
                // 0..1000 and a view at 700..900, the result is 500 - 800 = -300, which moves the
                // view 300 px toward the start.
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // The strip is padded by half its free space, so that the first and last items reach the
        // centre too; selection waits for the layout with that padding.
        View first = getChildAt(0);
        if (first != null && recyclerView != null) {
            OrientationHelper helper = OrientationHelper.createOrientationHelper(this, getOrientation());
            // Only the first child's size is used. A 1080 px strip with no padding and a 600 px
            // item gives pad (1080 + 0 + 0 - 600) / 2 = 240, so a centred item spans 240..840.
            final int pad = Math.max(0, (helper.getTotalSpace() + helper.getStartAfterPadding() + helper.getEndPadding()
                    - helper.getDecoratedMeasurement(first)) / 2);
            // When the padding already matches, this branch is skipped, which keeps the relayout
            // from looping.
            if (pad != helper.getStartAfterPadding() || pad != helper.getEndPadding()) {
                final RecyclerView rv = recyclerView;
                final boolean horizontal = getOrientation() == HORIZONTAL;
                // Posted so that the padding change, and the layout it requests, happen after this
                // pass. Turning clipToPadding off lets items draw into the padded ends.
                rv.post(() -> {
                    rv.setClipToPadding(false);
                    rv.setPadding(horizontal ? pad : rv.getPaddingLeft(), horizontal ? rv.getPaddingTop() : pad,
                            horizontal ? pad : rv.getPaddingRight(), horizontal ? rv.getPaddingBottom() : pad);
                });
                // Transforming and selecting are skipped here, because the children will move in
                // the coming relayout.
                return;
            }
        }
        transformChildren();
        // Only the first selection comes from layout; later ones come from scrolls that stop at
        // rest. An empty adapter selects nothing.
        if (selectedPosition == -1 && state.getItemCount() > 0) {
            dispatchSelected();
        }
    }

    private void dispatchSelected() {
        // findSnapView picks the child whose centre is nearest the strip's centre. With no
        // children, or before attach, the selection stays unchanged.
        View snap = snapHelper.findSnapView(this);
        if (snap == null || recyclerView == null) return;
        int position = getPosition(snap);
        if (position != selectedPosition) {
            selectedPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(recyclerView, snap, position);
            }
        }
    }

    private void transformChildren() {
        if (itemTransformer == null) return;
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float size = horizontal ? child.getWidth() : child.getHeight();
            float childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            // In a 1080 px strip the centre is 540, so a 600 px child at 840..1440 gives (1140 -
            // 540) / 600 = 1.0. A zero size counts as centred.
            float fraction = size == 0 ? 0 : (childCenter - center) / size;
            itemTransformer.transformItem(this, child, fraction);
        }
    }
}
