/*
 * Base fragment that tracks the account's login state and offers lazily built loading and status
 * dialogs. On create it reads the current login state from AccountTool, loads the stored profile
 * only when logged in, and then registers itself as an account listener. The onLogin and onLogout
 * callbacks keep isLogin and userProfile current until onDestroy unregisters the listener.
 */
package com.calvonex.smart.sxbwg.m.base

import android.os.Bundle
import android.util.Log
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.ui.manager.LoadingDialogManager
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.calvonex.smart.sxbwg.m.widgets.LoadingDialog
import com.calvonex.smart.sxbwg.m.widgets.StatusDialog
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment: SupportFragment(), AnkoLogger, LoadingDialogManager, AccountTool.OnAccountListener {

    /**
     * Built on first access, so requireActivity() is only called once something uses the dialog,
     * and the log line runs just that once.
     */
    override val loadingDialog by lazy {
        Log.e("MyTest", "loadingDialog")
        LoadingDialog(requireActivity()) }
    override val statusDialog by lazy { StatusDialog(requireActivity()) }

    var userProfile: UserProfile? = null
    var isLogin: Boolean = false

    override fun onLogout() {
        isLogin = false
    }

    override fun onLogin(member: UserProfile) {
        isLogin = true
        userProfile = member
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isLogin = AccountTool.isLogined(App.instance)
        if (isLogin) {
            userProfile = AccountTool.readLoginMember()
        }
        // Registering after the initial read means later login or logout events update the state
        // that was just loaded.
        AccountTool.registerAccountListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountTool.unregisterAccountListener(this)
    }
}
