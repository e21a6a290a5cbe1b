/*
 * Shows a detail page made of three parts: an H5 page in a Tencent X5 WebView, a title and
 * optional third-party link fetched by id, and, when asked, the first few comments. onCreate reads
 * every intent extra in initView first. It then requests the item info, sets up and loads the web
 * view, and fetches comments only when the isComment extra was set. The aid from the intent ties
 * these together: it keys both requests and is handed to the leave-message and more-comments
 * screens.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.AcMessageAdapter
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.AncientBean
import com.calvonex.smart.sxbwg.m.bean.CommentEntity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_benifit_detail.*

import org.jetbrains.anko.startActivity

import kotlin.properties.Delegates

class BenifitDetailActivity : BaseActivity() {
    /**
     * Delegates.notNull throws if read before initView assigns it, so the click handlers and
     * requests must stay after that call.
     */
    var aid by Delegates.notNull<Int>()
    lateinit var url: String
    var isFixedTitle = false
    var hidethirdurl = 0//浏览消息详情隐藏第三方链接
    var isComment = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benifit_detail)
        initView()
        backBtn.setOnClickListener { finish() }
        iv_comment_common.setOnClickListener {
            // Writing a message needs a logged-in user, otherwise the login screen opens; the
            // message screen receives aid under the key cid.
            if(isLogin()) {
                startActivity<LeaveMsgActivity>( "cid" to aid)
            }else
                startActivity<LoginActivity>()
        }
        tv_more_msg.setOnClickListener {
            startActivity<MoreCommentActivity>("aid" to aid)
        }


        // Sends aid and the hide flag folded to 0 or 1 (any nonzero hidethirdurl becomes 1);
        // errors are ignored, leaving the title and report button as laid out.
        HttpManager.getAncientInfo(HttpSubscriber(object : OnResultCallBack<AncientBean>() {
            override fun onSuccess(t: AncientBean) {
                if (!isFixedTitle)
                    titleTx.text = t.app_title
                // The report button appears only for a non-empty third_url and opens that link in
                // WebActivity with the item's title.
                if (t.third_url == ""){
                    btn_report_msg.visibility = View.GONE
                } else {
                    btn_report_msg.visibility = View.VISIBLE
                    btn_report_msg.setOnClickListener {
                        val link = t.third_url
                        val title = t.title
                        startActivity<WebActivity>(Pair(WebActivity.URL, link), Pair(WebActivity.TITLE, title))
                    }

                }
            }

            override fun onError(code: Int, errorMsg: String) {

            }

        }, lifecycle), aid, if(hidethirdurl==0) 0 else 1)

        initWeb()
        if (isComment){
            getCommentList()
        }
    }
    /**
     * Assigned only when at least one comment arrives, so it stays uninitialised for an empty
     * list.
     */
    lateinit var adapter:AcMessageAdapter
    private fun getCommentList() {

        rw_comment.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)

            HttpManager.getCommentInfo(HttpSubscriber(object : OnResultCallBack<List<CommentEntity>>() {
                override fun onSuccess(t: List<CommentEntity>) {
                    // Example: 8 comments show the first 5 plus the link to MoreCommentActivity; 0
                    // shows the empty notice; 1 to 5 are all shown.
                    if (t.size > 5){
                        adapter=AcMessageAdapter(R.layout.item_message_layout,t.take(5).toMutableList())
                        tv_more_msg.visibility=View.VISIBLE
                        rw_comment.adapter=adapter
                    }else if(t.size==0){
                        tv_noComment_benifitDetail.visibility=View.VISIBLE
                    }else {
                        adapter = AcMessageAdapter(R.layout.item_message_layout, t.toMutableList())
                        rw_comment.adapter = adapter
                    }
                }
                override fun onError(code: Int, errorMsg: String) {
                }
            }, lifecycle), aid)




    }
    private fun initView() {
        // A missing url extra becomes empty, so initWeb then loads BASE_URL_H5 on its own.
        url = intent.getStringExtra("url") ?: ""
        aid = intent.getIntExtra("aid", 0)
        isFixedTitle = intent.getBooleanExtra("fixedTitle", false)
        hidethirdurl = intent.getIntExtra("hidethirdurl", 0)
        isComment = intent.getBooleanExtra("isComment", false)

        titleTx.isSelected = true
        // A fixed title is set here, and onSuccess then skips overwriting it with app_title.
        if (isFixedTitle)
            titleTx.text = "消息"
        if (isComment){
            rw_comment.visibility = View.VISIBLE
            rl_comment.visibility = View.VISIBLE
            tv_line_comment.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWeb() {
        // 透明背景
        web_benifit_Detail.setBackgroundColor(Color.TRANSPARENT)
        // 不使用缓存
        web_benifit_Detail.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // JavaScript is enabled and may open windows automatically.
        web_benifit_Detail.settings.apply {
            javaScriptEnabled = true
            setJavaScriptCanOpenWindowsAutomatically(true)
        }
        web_benifit_Detail.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                // The progress bar is shown at each page start, fed by onProgressChanged and
                // hidden on finish; the safe calls skip it if the view lookup yields null.
                gressBar_benifitDetail?.visibility = View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                gressBar_benifitDetail?.visibility = View.GONE
            }

            override fun onReceivedError(webView: WebView, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
            }
        }
        web_benifit_Detail.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                gressBar_benifitDetail?.progress = newProgress
                super.onProgressChanged(webView, newProgress)
            }
        }
        web_benifit_Detail.loadUrl(BASE_URL_H5 + url)
    }
}
