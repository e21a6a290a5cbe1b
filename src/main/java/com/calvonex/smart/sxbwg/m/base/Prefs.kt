package com.calvonex.smart.sxbwg.m.base

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo

private val prefs: SharedPreferences
    get() = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

/** Token sent with every request; "" when logged out. */
val apiToken: String
    get() = prefs.getString("api_token", "") ?: ""

fun setApiToken(token: String) = prefs.edit().putString("api_token", token).apply()

var deviceNum: String
    get() = prefs.getString("device_num", "") ?: ""
    set(value) = prefs.edit().putString("device_num", value).apply()

var agreePrivate: Boolean
    get() = prefs.getBoolean("agree_private", false)
    set(value) = prefs.edit().putBoolean("agree_private", value).apply()

var isFirstStart: Boolean
    get() = prefs.getBoolean("first_start", true)
    set(value) = prefs.edit().putBoolean("first_start", value).apply()

var isFirstLocated: Boolean
    get() = prefs.getBoolean("first_located", true)
    set(value) = prefs.edit().putBoolean("first_located", value).apply()

/** Answers of the interest questionnaire as Gson text of "qid_poid" strings. */
var routeQuestionAnswer: String
    get() = prefs.getString("route_question_answer", "") ?: ""
    set(value) = prefs.edit().putString("route_question_answer", value).apply()

/** Language code sent to the exhibit and route calls (1 = Chinese). */
const val language = 1

/** Last beacon number that located markers on the map; -1 = none. */
var lastNum = -1

fun isConnected(): Boolean {
    val cm = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val info = cm?.activeNetworkInfo
    return info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED
}
