/*
 * Lets a user request a password-reset email for the address typed into etAccountLogin. The
 * confirm button starts a two-step chain: judgeMail with type 2 checks the address first, and only
 * when it succeeds does sendEmail call findPassword. The loading dialog opened at the start stays
 * up across both requests and is hidden in whichever callback ends the chain. After the final
 * success, a dialog that cannot be dismissed by tapping outside shows the address, and its OK
 * button closes this page.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_find_password.*
import java.util.Locale

/**
 * 找回密码页面
 */
class FindPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        //沉浸式状态栏
        StatusBarUtil.setTransparent(this);
        // The back icon closes the page without sending any request.
        ivBack.setOnClickListener {
            finish()
        }
        btn_confirm.setOnClickListener {
            judgeEmail()
        }
    }

    /**
     * 判断template=2 是否可以发送一封重置密码的链接邮件
     */
    private fun judgeEmail() {
        // This loading dialog is not hidden when the check succeeds; sendEmail takes it over and
        // hides it once findPassword answers.
        showLoadingDialog(this)
        HttpManager.judgeMail(
            subscriber = HttpSubscriber(object :
                OnResultCallBack<String>() {
                // Loading stays visible here because the chain goes on to the second request.
                override fun onSuccess(data: String) {
                    sendEmail()
                }

                // A failed check ends the chain here, so findPassword is never called.
                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@FindPasswordActivity, errorMsg)
                }
            }, lifecycle),
            //  type = 2 密码领回
            type = 2,
            mail = etAccountLogin.text.toString()
        )
    }

    /**
     * 发送领回密码的邮件
     */
    private fun sendEmail() {
        // The address is read from the input field again at this point rather than passed on from
        // judgeEmail.
        HttpManager.findPassword(
            subscriber = HttpSubscriber(object : OnResultCallBack<String>() {
                override fun onSuccess(data: String) {
                    hideLoadingDialog()
                    showSuccessDialog()
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@FindPasswordActivity, errorMsg)
                }
            }, lifecycle),
            email = etAccountLogin.text.toString()
        )
    }
    /**
     * 展示邮件发送成功弹窗
     */
    private fun showSuccessDialog() {
        // setOutCancel(false) blocks dismissal by an outside tap, so the OK button is the only way
        // shown to close the dialog.
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_send_email_success)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    // The default locale formats the message, and %s is filled with the address
                    // exactly as typed.
                    val message = String.format(
                        Locale.getDefault(),
                        "我们发送了一封邮件到%s。请点击该邮箱中的链接来设置密码。",
                        etAccountLogin.text.toString()
                    )
                    val btnOK = holder.getView<TextView>(R.id.btnOK)
                    holder.getView<TextView>(R.id.tvContent).text = message
                    // Dismissing and then finishing leaves this page once the user confirms.
                    btnOK.setOnClickListener {
                        dialog.dismiss()
                        finish()
                    }
                }

            })
            .setDimAmount(0.5f)
            .setShowBottom(false)
            .setOutCancel(false)
            .show(supportFragmentManager)
    }


}
