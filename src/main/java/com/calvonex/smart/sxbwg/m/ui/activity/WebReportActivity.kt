/*
 * Shows a report page in WebReportFragment and, at the same time, asks the server for details of
 * the entry identified by the aid extra. The header title is picked from a fixed table by the
 * TITLE_TYPE extra. When that extra is 0, the server's app_title replaces the title once the
 * request succeeds. The same response decides whether a button linking to third_url in WebActivity
 * is shown.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.AncientBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.fragment.WebReportFragment
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_report_web.*
import org.jetbrains.anko.startActivity

class WebReportActivity : BaseActivity() {

    companion object {
        val URL = "WebPageActivity.URL"
        val AID = "WebPageActivity.AID"
        val TITLE_TYPE = "WebPageActivity.TITLE_TYPE"
        val IS_HIDE = "WebPageActivity.IS_HIDE"
    }

    val url by lazy {
        intent.getStringExtra(URL)
    }

    /**
     * All three integer extras default to 0 when absent. For type, 0 means no fixed title; for the
     * request, aid 0 and hidethirdurl 0 are then sent.
     */
    val aid by lazy {
        intent.getIntExtra(AID, 0)
    }

    val type by lazy {
        intent.getIntExtra(TITLE_TYPE, 0)
    }

    val hidethirdurl by lazy {
        intent.getIntExtra(IS_HIDE, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_web)
        StatusBarUtil.setColorNoTranslucent(this, resources.getColor(R.color.colorPrimary))
        backBtn.setOnClickListener { finish() }
        // Types outside 1–4 and 9–12 leave the layout's title text untouched; for example, type 5
        // sets nothing here.
        when (type) {
            1 -> titleTx.text = "活动推介"
            2 -> titleTx.text = "活动预约"
            3 -> titleTx.text = "讲解推介"
            4 -> titleTx.text = "消息"
            9 -> titleTx.text = "“你好，博物馆”幼儿启蒙活动"
            10 -> titleTx.text = "“时光飞船”进校园系列教程"
            11 -> titleTx.text = "“萌物馆”青少年活动计划"
            12 -> titleTx.text = "“博学堂”博物馆进高校"
        }
        // The subscriber is tied to the activity lifecycle. A failed request is ignored, so the
        // title and button stay as they were before the call.
        HttpManager.getAncientInfo(
            HttpSubscriber(object : OnResultCallBack<AncientBean>() {

                override fun onSuccess(t: AncientBean) {
                    // Without a fixed title type the server title is shown
                    if(type==0) titleTx.text = t.app_title
                    if (t.third_url.isNullOrBlank()) {
                        btn_web_report.visibility = View.GONE
                    } else {
                        btn_web_report.visibility = View.VISIBLE
                        btn_web_report.setOnClickListener { startActivity<WebActivity>(WebActivity.URL to t.third_url,WebActivity.TITLE to t.app_title) }
                    }

                }

                override fun onError(code: Int, errorMsg: String) {}

            }, lifecycle), aid, hidethirdurl
        )

        loadRootFragment(R.id.container_web_report, WebReportFragment.newInstance(url))
    }
}
