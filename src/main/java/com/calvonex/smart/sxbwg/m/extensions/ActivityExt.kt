/*
 * Start screens through Anko's reified startActivity, packing each argument as an Intent extra
 * under the target activity's key constants. Most helpers open a web screen for a URL and title.
 * checkLoginToStart instead puts any activity behind login: when not logged in, it sends the user
 * to LoginActivity with the original extras plus the target's class name.
 */
package com.calvonex.smart.sxbwg.m.extensions

import android.app.Activity
import android.content.Context
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.ui.activity.CommonWebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebNewReportActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebPrizeActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

/**
 * 获取Application对象
 */
val Activity.app: App
    get() = application as App

/**
 * 跳转无json格式文章
 * @param url              链接
 * @param title            文章标题
 */
fun Context.goWebPage(url: String, title: String) {
    startActivity<WebActivity>(WebActivity.URL to url, WebActivity.TITLE to title)
}

/**
 * 跳转无json格式文章
 * @param url              链接
 * @param title            文章标题
 */
fun Context.goCommonWebPage(url: String, title: String) {
    // CommonWebActivity is handed its extras under WebActivity's URL and TITLE keys, not under
    // keys of its own.
    startActivity<CommonWebActivity>(WebActivity.URL to url, WebActivity.TITLE to title)
}

/**
 * 跳转json格式文章
 * @param url              链接
 * @param title            文章标题
 * @param subtitle         文章副标题
 */
fun Context.goWebPage(url: String, title: String, subtitle: String, hasShare: Boolean, desc: String, img: String = "") {
    // hasShare travels as a Boolean extra, and the other five values travel as Strings.
    startActivity<WebActivity>(WebActivity.URL to url, WebActivity.TITLE to title, WebActivity.SUBTITLE to subtitle, WebActivity.SHARE to hasShare, WebActivity.DESC to desc, WebActivity.IMG to img)
}

/**
 *网站建设中
 */
fun Context.goUnderConstruction(title: String) {
    // The page is fixed as BASE_URL_H5 followed by h5/constructing.html, and only the title
    // varies.
    startActivity<WebActivity>(WebActivity.URL to "${BASE_URL_H5}h5/constructing.html", WebActivity.TITLE to title)
}

/**
 * 跳转无json格式文章,需要签到
 * @param url              链接
 */
fun Context.goReportWebPage(url: String, aid : Int, type: Int, hidethirdurl: Int) {
    // aid, type and hidethirdurl are sent as Int extras under AID, TITLE_TYPE and IS_HIDE.
    startActivity<WebReportActivity>(WebReportActivity.URL to url, WebReportActivity.AID to aid, WebReportActivity.TITLE_TYPE to type, WebReportActivity.IS_HIDE to hidethirdurl)
}
/**
 * 已登录则直接跳转，否则先跳转登录页
 */
inline fun <reified T : Activity> Context.checkLoginToStart(vararg params: Pair<String, Any?>) {
    if (AccountTool.isLogined(this)) {
        startActivity<T>(params = *params);
    } else {
        // Build the Intent for T first so every param becomes an extra, then retarget it. setClass
        // changes only the component, so LoginActivity gets all extras, with TARGET holding T's
        // fully qualified class name.
        val intent = AnkoInternals.createIntent(this, T::class.java, params);
        intent.putExtra(LoginActivity.TARGET, T::class.java.name)
        intent.setClass(this, LoginActivity::class.java)
        startActivity(intent)

    }
}

/**
 * 跳转无json格式文章,需要签到
 * @param url              链接
 * @param title            文章标题
 */
fun Context.goNewReportWebPage(url: String, signInUrl: String, title: String) {
    startActivity<WebNewReportActivity>(WebNewReportActivity.URL to url, WebNewReportActivity.SIGN_IN_URI to signInUrl, WebNewReportActivity.TITLE to title)
}

/**
 * 跳转无json格式文章
 * @param url              链接
 * @param title            文章标题
 */
fun Context.goPrizeWebPage(url: String, title: String) {
    // WebPrizeActivity also receives its extras under WebActivity's URL and TITLE keys.
    startActivity<WebPrizeActivity>(WebActivity.URL to url, WebActivity.TITLE to title)
}
