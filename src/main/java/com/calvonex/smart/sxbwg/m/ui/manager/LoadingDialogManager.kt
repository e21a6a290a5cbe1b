/*
 * Interface whose methods have default bodies: an implementer only supplies the loading dialog and
 * the status dialog. The loading method shows a fixed loading text that the user can cancel. Each
 * status variant passes the caller's message with its own code: success 0, error 1, empty 2, tips
 * -1.
 */
package com.calvonex.smart.sxbwg.m.ui.manager

import android.content.Context
import com.calvonex.smart.sxbwg.m.widgets.LoadingDialog
import com.calvonex.smart.sxbwg.m.widgets.StatusDialog

/**
 * 加载管理类
 */
interface LoadingDialogManager {
    val loadingDialog: LoadingDialog
    val statusDialog: StatusDialog

    fun showLoadingDialog(context: Context) {
        loadingDialog.showDialog(context, "加载中...", true, null)
    }

    fun hideLoadingDialog() {
        loadingDialog.hideDialog()
    }

    fun showErrorDialog(context: Context, message: String) {
        statusDialog.showDialog(context, message, 1)
    }

    fun showEmptyDialog(context: Context, message: String) {
        statusDialog.showDialog(context, message, 2)
    }

    fun showSuccessDialog(context: Context, message: String) {
        statusDialog.showDialog(context, message, 0)
    }

    fun showTipsDialog(context: Context, message: String) {
        statusDialog.showDialog(context, message, -1)
    }
}
