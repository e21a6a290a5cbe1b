package hd.smart.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A row of dots: each page a dot of the normal width as diameter, the current page a dot of the
 * selected width in the selected colour.
 */
public class CircleIndicator extends BaseIndicator {

    public CircleIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = config.count < 2 ? 0 : Math.max(config.normalWidth, config.selectedWidth);
        setMeasuredDimension(rowWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config.count < 2) return;
        float centerY = getHeight() / 2f;
        float left = 0;
        for (int i = 0; i < config.count; i++) {
            boolean selected = i == config.currentPosition;
            int diameter = selected ? config.selectedWidth : config.normalWidth;
            paint.setColor(selected ? config.selectedColor : config.normalColor);
            canvas.drawCircle(left + diameter / 2f, centerY, diameter / 2f, paint);
            left += diameter + config.indicatorSpace;
        }
    }
}
