/*
 * Shows a bottom-anchored, lightly dimmed loading dialog with an optional message. Each showDialog
 * call builds a new LoadingDialog and keeps it in the caller's dialog field. As a result,
 * hideDialog closes only the dialog most recently shown from that same object.
 */
package com.calvonex.smart.sxbwg.m.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.utils.ScreenUtil

class LoadingDialog : Dialog {
    private var dialog: LoadingDialog? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    fun showDialog(context: Context, cancelable: Boolean,
                   cancelListener: DialogInterface.OnCancelListener?): LoadingDialog {
        return showDialog(context, null, cancelable, cancelListener)
    }

    fun showDialog(context: Context, message: CharSequence?, cancelable: Boolean,
                   cancelListener: DialogInterface.OnCancelListener?): LoadingDialog {
        dialog = LoadingDialog(context, R.style.LoadingDialog)
        dialog!!.setContentView(R.layout.layout_loadingdialog)
        val messageTxt = dialog!!.findViewById<TextView>(R.id.message)
        // A null or empty message hides the text view instead of showing blank text.
        if (!TextUtils.isEmpty(message)) {
            messageTxt.text = message
        } else {
            messageTxt.visibility = View.GONE
        }
        // Touching outside never closes it. Back cancels only when cancelable is true, and then
        // cancelListener runs.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(cancelable)
        dialog!!.setOnCancelListener(cancelListener)
        var params: WindowManager.LayoutParams? = dialog!!.window?.attributes
        params?.gravity = Gravity.BOTTOM
        params = dialog!!.window?.attributes
        params?.dimAmount = 0.2f
        params?.width = ScreenUtil.getScreenWidth(context)
        // If the screen is 1920 px, the status bar is 72 px and dip2px gives 168, the window is
        // 1680 px tall.
        params?.height = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context) - ScreenUtil.dip2px(
            context, 56F
        )
        dialog!!.window?.attributes = params
        dialog!!.show()
        return dialog!!
    }

    fun hideDialog() {
        // Does nothing if nothing was shown from this object or the dialog is already closed.
        dialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

}
