/*
 * Edits the user's nickname. The field is prefilled from the stored profile, and the save button
 * sends the current text to the server. On success the screen closes, and on error the message is
 * shown in a tips dialog.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_modify_nickname.*

class ModifyNicknameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_nickname)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        backBtn.setOnClickListener { finish() }
        titleTx.text = "编辑个人资料"
        rightBtn.text = "保存"

        // An empty string stands in when there is no profile or nickname, so the field is never
        // left with null.
        etNickname.setText(getUserProfile()?.nickname ?: "")
        etNickname.text?.let {
            // Puts the cursor after the last character so typing continues the existing nickname.
            etNickname.setSelection(it.length)
        }

        rightBtn.setOnClickListener { modifyNickname() }

    }


    private fun modifyNickname(){
        showLoadingDialog(this)
        // The text is sent exactly as typed, with no trimming or empty check here, so any rule on
        // the nickname comes from the server's error reply.
        HttpManager.modifyNickname(
            HttpSubscriber(object : OnResultCallBack<String>(){

                override fun onSuccess(t: String) {
                    hideLoadingDialog()
                    showSuccessDialog(this@ModifyNicknameActivity,"用户名修改成功")
                    finish()
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showTipsDialog(this@ModifyNicknameActivity,errorMsg)
                }
            }, this.lifecycle),
            etNickname.text.toString()
        )
    }
}
