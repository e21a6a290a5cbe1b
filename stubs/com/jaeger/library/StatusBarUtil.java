// Stand-in replacement for StatusBarUtil's StatusBarUtil, written for this project from the app's calls:
// setTranslucentForImageView(activity, alpha, needOffsetView), setTransparentForImageView(activity, view),
// setColorNoTranslucent(activity, color) and setTransparent(activity), each called after setContentView.
// The page is laid out under the status bar where the call says so, the bar gets its colour from the
// window, and needOffsetView (if any) is moved down by the status bar height once.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import java.util.Map;
import java.util.WeakHashMap;

public class StatusBarUtil {

    // Views already moved down, so that a second call does not move them again.
    private static final Map<View, Boolean> OFFSET_VIEWS = new WeakHashMap<>();

    /** The status bar shows exactly this colour and the page stays below it. */
    public static void setColorNoTranslucent(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }
    }

    /** The status bar is fully transparent; the page's root view keeps its content below it. */
    public static void setTransparent(Activity activity) {
        layOutUnderStatusBar(activity, Color.TRANSPARENT);
        setRootFitsSystemWindows(activity, true);
    }

    /** The page (typically a header image) runs under a status bar tinted black at statusBarAlpha (0..255). */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        layOutUnderStatusBar(activity, Color.argb(statusBarAlpha, 0, 0, 0));
        setRootFitsSystemWindows(activity, false);
        if (needOffsetView != null) offsetByStatusBar(activity, needOffsetView);
    }

    /** Same as setTranslucentForImageView with a fully transparent status bar. */
    public static void setTransparentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, 0, needOffsetView);
    }

    private static void layOutUnderStatusBar(Activity activity, int statusBarColor) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(statusBarColor);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // The first child of android.R.id.content is the layout given to setContentView.
    private static void setRootFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return;
        View root = content.getChildAt(0);
        root.setFitsSystemWindows(fits);
        if (root instanceof ViewGroup) ((ViewGroup) root).setClipToPadding(true);
        ViewCompat.requestApplyInsets(root);
    }

    // Adds the status bar height to the view's top margin (or top padding when it has no margins),
    // only the first time for a given view.
    private static void offsetByStatusBar(Activity activity, View view) {
        if (OFFSET_VIEWS.containsKey(view)) return;
        int height = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.topMargin += height;
            view.setLayoutParams(margins);
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
        OFFSET_VIEWS.put(view, Boolean.TRUE);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) return activity.getResources().getDimensionPixelSize(id);
        return Math.round(24 * activity.getResources().getDisplayMetrics().density);
    }
}
