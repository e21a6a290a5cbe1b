package hd.smart.banner.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

/**
 * An indicator drawn as a row of marks, one per page, the current one in the selected width and
 * colour. Subclasses draw the marks; nothing is shown for fewer than two pages.
 */
public abstract class BaseIndicator extends View implements Indicator {

    protected final IndicatorConfig config;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseIndicator(Context context) {
        super(context);
        config = new IndicatorConfig(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @Override
    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    @Override
    public void onPageChanged(int count, int currentPosition) {
        config.count = count;
        config.currentPosition = currentPosition;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        config.currentPosition = position;
        invalidate();
    }

    // Width of the whole row: the selected mark, then a space and a normal mark for each other page.
    protected int rowWidth() {
        if (config.count < 2) return 0;
        return (config.count - 1) * (config.indicatorSpace + config.normalWidth) + config.selectedWidth;
    }
}
