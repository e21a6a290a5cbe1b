// Stand-in replacement for NiceDialog's BaseNiceDialog, written for this project from the app's calls:
// a DialogFragment that inflates a layout, hands it to convertView, and applies dim amount, bottom
// gravity and cancel-outside; show(FragmentManager).
package com.othershe.nicedialog;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A DialogFragment base whose subclasses name a layout and fill it, with dim amount, bottom
 * placement and outside-tap cancelling kept across recreation through the saved state. Unlike the
 * NiceDialog library, this stub has no setMargin, setWidth, setHeight or setAnimStyle, so onStart
 * sets the window to full width and content height.
 */
public abstract class BaseNiceDialog extends DialogFragment {

    private static final String KEY_DIM = "nice_dim";
    private static final String KEY_BOTTOM = "nice_bottom";
    private static final String KEY_OUT_CANCEL = "nice_out_cancel";

    private float dimAmount = 0.5f;
    private boolean showBottom;
    private boolean outCancel = true;

    /** The layout shown in the dialog. */
    @LayoutRes
    public abstract int intLayoutId();

    /** Fills the inflated layout. */
    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app theme is referenced: the framework dialog theme without a title, whose window
        // background is made transparent in onStart so the layout draws its own.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            dimAmount = savedInstanceState.getFloat(KEY_DIM, dimAmount);
            showBottom = savedInstanceState.getBoolean(KEY_BOTTOM, showBottom);
            outCancel = savedInstanceState.getBoolean(KEY_OUT_CANCEL, outCancel);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated into a wrapper so its own width, gravity and margins apply
        // inside the full-width window.
        final FrameLayout wrapper = new FrameLayout(inflater.getContext()) {
            private final Rect childRect = new Rect();

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && outCancel && getChildCount() > 0) {
                    View child = getChildAt(0);
                    child.getHitRect(childRect);
                    if (!childRect.contains((int) event.getX(), (int) event.getY())) {
                        dismiss();
                    }
                }
                return true;
            }
        };
        View root = inflater.inflate(intLayoutId(), wrapper, false);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) lp).gravity == -1) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
        }
        wrapper.addView(root);
        convertView(new ViewHolder(root), this);
        return wrapper;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(outCancel);
        setCancelable(outCancel);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (showBottom) {
            params.gravity = Gravity.BOTTOM;
            // Bottom dialogs get the platform input-method animation here, whereas the library
            // uses its own slide animation style unless setAnimStyle names another.
            params.windowAnimations = android.R.style.Animation_InputMethod;
        } else {
            params.gravity = Gravity.CENTER;
        }
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(KEY_DIM, dimAmount);
        outState.putBoolean(KEY_BOTTOM, showBottom);
        outState.putBoolean(KEY_OUT_CANCEL, outCancel);
    }

    public BaseNiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseNiceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }
}
