package hd.smart.banner.indicator;

import android.view.View;

/**
 * Shows which page of a Banner is current. The Banner adds getIndicatorView() over its pages,
 * placed by the config, and reports the page count and the current page.
 */
public interface Indicator {

    View getIndicatorView();

    IndicatorConfig getIndicatorConfig();

    // count items, currentPosition the real position shown.
    void onPageChanged(int count, int currentPosition);

    void onPageSelected(int position);
}
