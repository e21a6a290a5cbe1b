// Stand-in replacement for banner 1.x's Banner, written for this project from the app's calls:
// setImages(list).setImageLoader(loader).start() and setOnBannerListener { position -> }.
// A FrameLayout holding a ViewPager of views made by the loader, auto-scrolling on a Handler.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /**
     * Pages turn every 3 seconds in this stub, while the library's default interval is 2 seconds.
     */
    private static final long DELAY_TIME = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> imageUrls = new ArrayList<>();
    private final List<View> imageViews = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private boolean started;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            int count = imageViews.size();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // From the last page the pager jumps straight back to page 0 without animation,
                // where the library loops smoothly through extra wrap-around pages.
                viewPager.setCurrentItem(next, next != 0);
                handler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls.clear();
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
        return this;
    }

    @SuppressWarnings("rawtypes")
    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        imageViews.clear();
        if (imageLoader != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                View view = imageLoader.createImageView(getContext());
                if (view instanceof ImageView) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(position);
                        }
                    }
                });
                imageLoader.displayImage(getContext(), imageUrls.get(i), view);
                imageViews.add(view);
            }
        }
        // Only the pages are shown: this stub adds no indicator, unlike the library, whose default
        // style draws circle indicator dots.
        viewPager.setAdapter(new BannerPagerAdapter(new ArrayList<>(imageViews)));
        viewPager.setCurrentItem(0, false);
        started = true;
        startAutoPlay();
        return this;
    }

    private void startAutoPlay() {
        handler.removeCallbacks(task);
        if (started && imageViews.size() > 1) {
            handler.postDelayed(task, DELAY_TIME);
        }
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private static class BannerPagerAdapter extends PagerAdapter {

        private final List<View> views;

        BannerPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
