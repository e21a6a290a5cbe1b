/*
 * Shows a pushed message as a confirm-or-cancel prompt and, on confirm, opens the screen its
 * parameters point to. The MsgBean.PushMsg arrives as a serializable extra under MSG_PUSH_MSG.
 * onCreate, and onNewIntent for later pushes, store it in pushMsgBean, split its send_content on
 * '#' into msg and show the second part. The confirm handler routes by send_type and then by
 * act_param flags to WebActivity, WebReportActivity or BenifitDetailActivity, then finishes, while
 * cancel only finishes. finish is overridden to drop the closing animation.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.bean.MsgBean
import kotlin.properties.Delegates
import org.jetbrains.anko.startActivity

class NotifyActivity : Activity() {
    companion object {
        val MSG_KEY = "msg"
        val URL_KEY = "url"
        val AID_KEY = "aid"
        val MSG_PUSH_MSG = "pushMsg"
    }

    lateinit var pushMsgBean: MsgBean.PushMsg

    /**
     * Delegates.notNull makes any read of msg before its first assignment throw
     * IllegalStateException.
     */
    var msg: List<String> by Delegates.notNull<List<String>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify)
        // The cast throws if the extra is missing or of another type, so every caller must put a
        // PushMsg under MSG_PUSH_MSG.
        pushMsgBean = intent.getSerializableExtra(MSG_PUSH_MSG) as MsgBean.PushMsg
        // send_content needs at least two '#'-separated parts for msg[1], and three when send_type
        // is 3. For example, "a#b#c" gives [a, b, c], shows b and, for type 3, opens BASE_URL_H5 +
        // c.
        msg = pushMsgBean.send_content.split("#")
        findViewById<TextView>(R.id.tv_content).text = msg[1]
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Branches are checked in order: send_type 3 takes precedence over the act_param
            // flags, and if_third_url 1 takes precedence over if_commentcate. Each toInt throws
            // NumberFormatException on non-numeric text.
            if (pushMsgBean.send_type.toInt() == 3) {
                startActivity<WebActivity>(WebActivity.URL to BASE_URL_H5 + msg[2], WebActivity.TITLE to "系统消息")
            } else if (pushMsgBean.act_param.if_third_url.toInt() == 1) {
                // A null or empty third_url falls back to the construction page under BASE_URL_H5
                // but keeps act_param.title. A non-empty third_url is opened as given, without the
                // prefix.
                if (pushMsgBean.act_param.third_url.isNullOrEmpty()) {
                    //暂无详情
                    startActivity<WebActivity>(
                            WebActivity.URL to BASE_URL_H5 + "h5/constructing.html",
                            WebActivity.TITLE to pushMsgBean.act_param.title
                    )
                } else
                    startActivity<WebActivity>(
                            WebActivity.URL to pushMsgBean.act_param.third_url,
                            WebActivity.TITLE to pushMsgBean.act_param.title
                    )
            } else {
                // If if_commentcate is 0, the relative url opens in WebReportActivity with the
                // base prefix. Any other value opens BenifitDetailActivity with the raw url and
                // isComment set to true.
                if (pushMsgBean.act_param.if_commentcate.toInt() == 0) {
                    startActivity<WebReportActivity>(WebReportActivity.URL to BASE_URL_H5 + pushMsgBean.act_param.url, WebReportActivity.AID to pushMsgBean.act_param.aid.toInt(), WebReportActivity.TITLE_TYPE to 1, WebReportActivity.IS_HIDE to 0)
                } else {
                    startActivity<BenifitDetailActivity>("url" to pushMsgBean.act_param.url, "aid" to pushMsgBean.act_param.aid.toInt(), "isComment" to true, "hidethirdurl" to 0)
                }
            }
            // Runs after whichever screen was started, so the prompt does not stay behind it.
            finish()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
    }

    /**
     * A push that arrives while the prompt is on top (singleTop) replaces the shown message.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            pushMsgBean = intent.getSerializableExtra(MSG_PUSH_MSG) as MsgBean.PushMsg
            msg = pushMsgBean.send_content.split("#")
            findViewById<TextView>(R.id.tv_content).text = msg[1]
            // This mirrors the onCreate handler, so any change to the routing must be made in both
            // places.
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                if (pushMsgBean.send_type.toInt() == 3) {
                    startActivity<WebActivity>(WebActivity.URL to BASE_URL_H5 + msg[2], WebActivity.TITLE to "系统消息")
                } else if (pushMsgBean.act_param.if_third_url.toInt() == 1) {
                    if (pushMsgBean.act_param.third_url.isNullOrEmpty()) {
                        //暂无详情
                        startActivity<WebActivity>(
                                WebActivity.URL to BASE_URL_H5 + "h5/constructing.html",
                                WebActivity.TITLE to pushMsgBean.act_param.title
                        )
                    } else
                        startActivity<WebActivity>(
                                WebActivity.URL to pushMsgBean.act_param.third_url,
                                WebActivity.TITLE to pushMsgBean.act_param.title
                        )
                } else {
                    if (pushMsgBean.act_param.if_commentcate.toInt() == 0) {
                        startActivity<WebReportActivity>(WebReportActivity.URL to BASE_URL_H5 + pushMsgBean.act_param.url, WebReportActivity.AID to pushMsgBean.act_param.aid.toInt(), WebReportActivity.TITLE_TYPE to 1, WebReportActivity.IS_HIDE to 0)
                    } else {
                        startActivity<BenifitDetailActivity>("url" to pushMsgBean.act_param.url, "aid" to pushMsgBean.act_param.aid.toInt(), "isComment" to true, "hidethirdurl" to 0)
                    }
                }
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Passing zero for both the enter and exit animations makes the prompt close without a
        // transition.
        overridePendingTransition(0, 0)
    }
}
