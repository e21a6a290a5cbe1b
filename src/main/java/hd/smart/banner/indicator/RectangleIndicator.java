package hd.smart.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A row of bars of the configured height with corners of the configured radius: each page a bar
 * of the normal width, the current page a bar of the selected width in the selected colour.
 */
public class RectangleIndicator extends BaseIndicator {

    private final RectF rect = new RectF();

    public RectangleIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(rowWidth(), config.count < 2 ? 0 : config.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config.count < 2) return;
        float left = 0;
        for (int i = 0; i < config.count; i++) {
            boolean selected = i == config.currentPosition;
            int width = selected ? config.selectedWidth : config.normalWidth;
            paint.setColor(selected ? config.selectedColor : config.normalColor);
            rect.set(left, 0, left + width, config.height);
            canvas.drawRoundRect(rect, config.radius, config.radius, paint);
            left += width + config.indicatorSpace;
        }
    }
}
