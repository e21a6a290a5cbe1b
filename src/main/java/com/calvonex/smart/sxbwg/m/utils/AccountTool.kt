/*
 * Keeps the logged-in user's profile in storage under a single key through LoginExt and tells
 * registered listeners about login and logout. writeLoginMember saves the profile and calls
 * onLogin on each listener only when broadcast is true. logout deletes the stored file and clears
 * the API token first, and only then calls onLogout on each listener.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.content.Context
import com.calvonex.smart.sxbwg.m.base.setApiToken
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.extensions.LoginExt
import java.util.HashSet

object AccountTool {
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and that listener is
     * notified once per event.
     */
    val listeners = HashSet<OnAccountListener>()
    private val key_login_member = "logined@profile"
    fun registerAccountListener(listener: OnAccountListener) {
        listeners.add(listener)
    }

    fun unregisterAccountListener(listener: OnAccountListener) {
        listeners.remove(listener)
    }

    fun isLogined(context: Context): Boolean {
        return LoginExt.isLogin(key_login_member)
    }

    fun readLoginMember(): UserProfile {
        return LoginExt.getUserInfo(key_login_member)
    }

    fun writeLoginMember(profile: UserProfile, broadcast: Boolean) {
        LoginExt.saveUserProfile(profile, key_login_member)
        if (broadcast) {
            for (listener in listeners) {
                listener.onLogin(profile)
            }
        }
    }


    /**
     * 退出登录
     */
    fun logout(cxt: Context) {
        AccountTool.removeLoginMember(cxt)
        for (listener in listeners) {
            listener.onLogout()
        }
    }

    /**
     * 清除登陆信息
     */
    fun removeLoginMember(cxt: Context) {
        cxt.getFileStreamPath(key_login_member).delete() //delete()方法删除文件
        setApiToken("")
    }

    interface OnAccountListener {
        fun onLogin(member: UserProfile)

        fun onLogout()
    }
}
