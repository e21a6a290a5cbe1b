/*
 * Common base for ViewPager2 page transformers, sharing the constant center value 0.5.
 */
package hd.smart.banner.transformer;

import androidx.viewpager2.widget.ViewPager2;

public abstract class BasePageTransformer implements ViewPager2.PageTransformer{

    public static final float DEFAULT_CENTER = 0.5f;

}
