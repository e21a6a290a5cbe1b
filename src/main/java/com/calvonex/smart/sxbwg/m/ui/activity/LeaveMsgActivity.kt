/*
 * Lets the user write a comment for the item passed as the "cid" extra and submit it. The keyboard
 * opens on entry and closes on pause. While typing, text over 200 characters brings up a warning.
 * On send, blank text or text over 200 characters is refused before any request is made.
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
import com.calvonex.smart.sxbwg.m.utils.KeyBoardTool
import kotlinx.android.synthetic.main.activity_leave_msg.*
import kotlin.properties.Delegates

class LeaveMsgActivity : BaseActivity() {
    /**
     * Reading cid before onCreate assigns it throws IllegalStateException; a missing extra sets it
     * to 0.
     */
    var cid by Delegates.notNull<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_msg)


        KeyBoardTool.openKeyboard(this, et_leaveMsg)

        cid = intent.getIntExtra("cid", 0)

        iv_back_leaveMsg.setOnClickListener {
            finish()
        }

        tv_send_leaveMsg.setOnClickListener {
            // Blank covers both empty and whitespace-only text, so a comment made only of spaces
            // is refused.
            if (et_leaveMsg.text.isNullOrBlank()) {
                showEmptyDialog(this, "评论内容不能为空")
            } else {
                // Length counts characters: 200 passes and 201 is refused.
                if (et_leaveMsg.text.length > 200) {
                    showEmptyDialog(this, "评论内容限制在200字以内")
                } else {
                    showLoadingDialog(this)
                    // Sends cid and the full text; the loading dialog is hidden on both success
                    // and error.
                    HttpManager.publicComment(HttpSubscriber(object : OnResultCallBack<String>() {
                        override fun onSuccess(t: String) {
                            showSuccessDialog(this@LeaveMsgActivity, "提交成功\n等待后台审核")
                            hideLoadingDialog()
                            finish()
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            hideLoadingDialog()
                            showErrorDialog(this@LeaveMsgActivity, errorMsg)
                        }

                    }, lifecycle), cid, et_leaveMsg.text.toString())
                }
            }
        }




        et_leaveMsg.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.run {
                    // Warns on every edit while the text is over 200, but does not trim it, so the
                    // send check is what actually blocks long text.
                    if (s.length > 200) {
                        showEmptyDialog(this@LeaveMsgActivity,"评论内容限制在200字以内")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard opened in onCreate whenever the screen is paused.
        KeyBoardTool.closeKeyboard(this, et_leaveMsg)
    }

}
