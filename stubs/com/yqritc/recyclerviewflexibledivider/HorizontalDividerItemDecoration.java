// Stand-in replacement for RecyclerView-FlexibleDivider's HorizontalDividerItemDecoration, written for
// this project from the app's calls: Builder(context).color(int).sizeResId(dimen).marginResId(dimen).build().
// Draws a line of that color and height below every item but the last, inset left and right by the margin.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final int margin;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
        margin = builder.margin;
    }

    private boolean hasDividerBelow(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null
                && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (hasDividerBelow(view, parent)) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        if (right <= left || size <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerBelow(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {

        private final Context context;
        /**
         * Without color(), this stub paints black, while the library falls back to the theme's
         * list divider drawable.
         */
        private int color = Color.BLACK;
        private int size;
        private int margin;

        public Builder(Context context) {
            this.context = context;
            size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public Builder color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder sizeResId(@DimenRes int sizeId) {
            size = context.getResources().getDimensionPixelSize(sizeId);
            return this;
        }

        public Builder marginResId(@DimenRes int marginId) {
            margin = context.getResources().getDimensionPixelSize(marginId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
