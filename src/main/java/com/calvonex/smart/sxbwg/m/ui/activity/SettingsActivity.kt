/*
 * Builds the settings screen, where each row's click handler either finishes the activity, runs an
 * update check, opens a confirm dialog, or opens WebActivity with a URL and title. The cache and
 * account-closing rows share one dialog pattern: the confirm button calls cleanCache or logoffUser
 * and then dismisses, while cancel only dismisses. Both of those methods report back on the main
 * thread, through an HTTP callback or an RxJava subscription, using BaseActivity's loading and
 * result dialogs.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.calvonex.frame.update.UpdateService
import com.calvonex.frame.update.Utils.UpdaterUtil
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.base.urlPrivate
import com.calvonex.smart.sxbwg.m.base.urlService
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Makes the status bar translucent with alpha 0 so the header can draw under it; the cast
        // requires topContainer in activity_settings to be a ConstraintLayout.
        StatusBarUtil.setTranslucentForImageView(
            this,
            0,
            findViewById<View>(R.id.topContainer) as ConstraintLayout
        )
        backBtn.setOnClickListener {
            finish()
        }
        titleTx.text = "设置"
        // The shown version is a fixed literal, not derived from the version code the update check
        // sends, so a version change means editing this line too.
        tv_version.text = "V3.0.3"
        tvVersion.setOnClickListener {
            // Offline, no update request is built; BaseActivity's error dialog shows the
            // connect-exception message instead.
            if (isConnected()) {
                // Checks the update service for a newer version of the app
                UpdateService.Builder.create(
                    "YOUR_UPDATE_PID",
                    "YOUR_UPDATE_ACCESS_KEY",
                    "1",
                    UpdaterUtil.getVersionCode(this),
                    UpdaterUtil.getDeviceId(this)
                )
                    .showToast(true)
                    .setTipContent("已是最新版本")
                    .build(this)
            } else {
                showErrorDialog(this, ApiException.CONNECT_EXCEPTION)
            }

        }
        // setOutCancel(false) stops a tap outside from dismissing, so the dialog closes only
        // through its two buttons.
        tvClean.setOnClickListener {
            NiceDialog.init()
                .setLayoutId(R.layout.dialog_clean_cache) //弹框的布局
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {

                        val sure = holder.getView<TextView>(R.id.tvSure)
                        val cancel = holder.getView<TextView>(R.id.tvCancel)

                        sure.setOnClickListener {
                            // cleanCache returns at once because the deletion runs on the io
                            // scheduler, so the dismiss does not wait for the toast.
                            cleanCache()
                            dialog?.dismissAllowingStateLoss()
                        }
                        cancel.setOnClickListener {
                            dialog?.dismissAllowingStateLoss()
                        }

                    }
                }).setDimAmount(0.5f) //dialog的背景灰色深度度0~1f
                .setShowBottom(false)
                .setOutCancel(false)
                .show(supportFragmentManager)
        }

        tvPrivate.setOnClickListener {
            startActivity<WebActivity>(
                WebActivity.URL to urlPrivate,
                WebActivity.TITLE to "示例场馆导览APP隐私政策"
            )
        }
        tvService.setOnClickListener {
            startActivity<WebActivity>(
                WebActivity.URL to urlService,
                WebActivity.TITLE to "服务协议"
            )
        }
        tvICP.setOnClickListener {
            startActivity<WebActivity>(
                WebActivity.URL to "https://beian.miit.gov.cn/#/home",
                WebActivity.TITLE to "ICP/IP地址/域名信息备案管理系统"
            )
        }
        // Only a logged-in user gets the confirm dialog; otherwise the tap opens LoginActivity.
        tvLogoff.setOnClickListener {
            if (AccountTool.isLogined(this)) {
                NiceDialog.init()
                    .setLayoutId(R.layout.dialog_logoff) //弹框的布局
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {

                            val sure = holder.getView<TextView>(R.id.tvSure)
                            val cancel = holder.getView<TextView>(R.id.tvCancel)

                            sure.setOnClickListener {
                                logoffUser()
                                dialog?.dismissAllowingStateLoss()
                            }
                            cancel.setOnClickListener {
                                dialog?.dismissAllowingStateLoss()
                            }

                        }
                    }).setDimAmount(0.5f) //dialog的背景灰色深度度0~1f
                    .setShowBottom(false)
                    .setOutCancel(false)
                    .show(supportFragmentManager)
            } else {
                //进行登录
                startActivity<LoginActivity>()
            }
        }
    }

    /**
     * Sends the account-closing request with a loading dialog up, and ties HttpSubscriber to this
     * activity's lifecycle. Both callbacks hide the loading dialog first. Success shows the
     * success dialog and then calls AccountTool.logout, while an error only shows its message.
     */
    fun logoffUser() {
        showLoadingDialog(this)
        HttpManager.logoffUser(HttpSubscriber(object : OnResultCallBack<Any>() {
            override fun onSuccess(result: Any) {
                hideLoadingDialog()
                // The qualified super call selects BaseActivity's dialog, and
                // this@SettingsActivity passes the activity, since a bare this here is the
                // callback object.
                super@SettingsActivity.showSuccessDialog(this@SettingsActivity, "注销成功")
                AccountTool.logout(this@SettingsActivity)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                super@SettingsActivity.showErrorDialog(this@SettingsActivity, errorMsg)
            }
        }, lifecycle))
    }

    /**
     * Deletes the app's cache directory recursively on an io thread, then toasts the emitted
     * message on the main thread. The Boolean from deleteRecursively is not checked, so the same
     * message appears whatever it returns.
     */
    fun cleanCache() {
        Observable.create<String> {
            cacheDir.deleteRecursively()
            it.onNext("清除缓存成功")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                toast(it)
            }
    }
}
