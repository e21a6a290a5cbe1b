package com.calvonex.smart.sxbwg.m.base

import android.app.Application
import android.util.Log
import com.calvonex.frame.player.library.PlayerX
import com.calvonex.frame.player.library.listener.OnNotificationClickedLIstener
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

class App : Application() {

    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Tapping the player's notification brings the app to the front.
        PlayerX.getInstance(this).setOnNotificationClickedListener(object : OnNotificationClickedLIstener {
            override fun onNotificationClicked() {
                startActivity(packageManager.getLaunchIntentForPackage(packageName))
            }
        })
        // The SDKs start only after the user has agreed to the privacy policy (SplashActivity).
        if (agreePrivate) {
            initUm()
            initTbsX5()
            initTaoBao()
        }
    }

    /** Umeng statistics and share, with the WeChat platform. */
    fun initUm() {
        UMConfigure.init(this, "", "official", UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setWeixin("", "")
    }

    /** Tencent X5 web core; pages fall back to the system WebView until it is ready. */
    fun initTbsX5() {
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5: Boolean) {
                Log.i("App", "X5 core loaded: $isX5")
            }
        })
    }

    /** Alibaba trade SDK for the Taobao button of the shop. */
    fun initTaoBao() {
        AlibcTradeSDK.asyncInit(this, object : AlibcTradeInitCallback {
            override fun onSuccess() {
            }

            override fun onFailure(code: Int, msg: String) {
                Log.e("App", "AlibcTradeSDK: $code $msg")
            }
        })
    }
}
