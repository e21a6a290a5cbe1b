/*
 * Lets the user write a comment for the pid passed under PID and sends it through
 * HttpManager.writeMomentComment when rightBtn is tapped. The activity registers itself as et's
 * TextWatcher, so each edit refreshes the tvTextNum counter. A server result of 1 shows a success
 * dialog and closes the screen. Any other result, or an error, shows an error dialog, except error
 * code 405, which opens LoginActivity.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_write_comment.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WriteCommentActivity : BaseActivity(), TextWatcher {
    companion object {
        /**
         * Prefixed with the class name to keep the key distinct from other extras.
         */
        const val PID = "WriteCommentActivity:PID"
    }

    /**
     * Reads et directly rather than s; 12 characters show "12/200". The 200 is only displayed and
     * is not enforced here, and the empty branch yields the same text the general one would.
     */
    override fun afterTextChanged(s: Editable?) {
        et.text.toString().let {
            if (it.isEmpty()) {
                tvTextNum.text = "0/200"
            } else {
                tvTextNum.text = "${it.length}/200"
            }
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_comment)

        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        backBtn.setOnClickListener { finish() }
        titleTx.text = "写评论"
        rightBtn.text = "发送"

        et.addTextChangedListener(this@WriteCommentActivity)

        // A missing extra defaults to 0, which is still sent with the comment.
        val pid = intent.getIntExtra(PID, 0)
        rightBtn.setOnClickListener {
            postComment(pid)
        }
    }

    private fun postComment(pid: Int) {
        val comment = et.text.toString()
        // Only a completely empty string is rejected; whitespace-only text is sent.
        if (comment.isEmpty()) {
            toast("评论不能为空")
            return
        }
        showLoadingDialog(this@WriteCommentActivity)
        HttpManager.writeMomentComment(HttpSubscriber(object : OnResultCallBack<Int>() {
            override fun onSuccess(t: Int) {
                hideLoadingDialog()
                // Only 1 counts as success; the screen finishes right after the success dialog is
                // requested.
                if (t == 1) {
                    showSuccessDialog("提交成功\n等待后台审核")
                    finish()
                } else {
                    showErrorDialog("提交失败，请稍后重试")
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // 405 is treated as needing login, and this screen stays open beneath
                // LoginActivity.
                if (code == 405) {
                    this@WriteCommentActivity.startActivity<LoginActivity>()
                } else {
                    showErrorDialog(errorMsg)
                }
            }
        }, lifecycle), comment, pid)

    }
}
