package com.calvonex.smart.sxbwg.m.base

import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.ui.manager.LoadingDialogManager
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.calvonex.smart.sxbwg.m.widgets.LoadingDialog
import com.calvonex.smart.sxbwg.m.widgets.StatusDialog
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.AnkoLogger

/**
 * Base of the app's screens: Fragmentation's activity with the loading and status dialogs and the
 * stored login state, as BaseFragment has them.
 */
open class BaseActivity : SupportActivity(), AnkoLogger, LoadingDialogManager {

    override val loadingDialog by lazy { LoadingDialog(this) }
    override val statusDialog by lazy { StatusDialog(this) }

    fun isLogin(): Boolean = AccountTool.isLogined(this)

    fun getUserProfile(): UserProfile? = if (isLogin()) AccountTool.readLoginMember() else null

    fun showErrorDialog(message: String) = showErrorDialog(this, message)

    fun showSuccessDialog(message: String) = showSuccessDialog(this, message)
}
