/*
 * Lets the user type a comment of up to 500 characters, shows a live character count and sends the
 * comment to the server. onCreate wires up the back and send buttons and a TextWatcher that
 * updates the counter after each edit. Tapping send calls comments(), which rejects empty input.
 * Otherwise it posts the text with apiToken, then either shows a success dialog and closes, or
 * shows an error dialog and stays open.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.ScreenUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_comment_leave_msg.*
import org.jetbrains.anko.toast

class CommentLeaveMsgActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_leave_msg)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        // Sizes the top bar to the status bar height, so that with the transparent status bar set
        // above, the content below starts beneath it.
        topBar.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(this))

        iv_back_leaveMsg.setOnClickListener {
            finish()
        }
        tv_send_leaveMsg.setOnClickListener {
            comments()
        }

        tv_num.text = "0/500"

        et_leaveMsg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Warns only when the length is exactly 500, for example on typing the 500th
                // character, at which point the counter reads 500/500.
                if (et_leaveMsg.text.toString().length == 500) {
                    toast("您输入的评论内容太长,请保持在500字以内")
                }
                tv_num.text = et_leaveMsg.text.length.toString() + "/500"
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun comments() {
        val content = et_leaveMsg.text
        if (content.isEmpty()) {
            toast("请输入评论内容")
            return
        }

        // The request is tied to this activity's lifecycle through HttpSubscriber, and the text is
        // read again here as a String.
        HttpManager.wenChuangComments(HttpSubscriber(object : OnResultCallBack<List<Int>>() {
            override fun onSuccess(t: List<Int>) {
                showSuccessDialog(this@CommentLeaveMsgActivity, "提交成功\n等待后台审核")
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                showErrorDialog(this@CommentLeaveMsgActivity, errorMsg)
            }

        }, lifecycle), apiToken, et_leaveMsg.text.toString())

    }
}
