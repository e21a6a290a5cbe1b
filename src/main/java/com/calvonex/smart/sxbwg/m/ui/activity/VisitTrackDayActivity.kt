/*
 * Shows one day's visit track: the date from the DATE extra is sent to the server, and the reply
 * fills a web view, loaded from the returned URL, and a two-column grid of exhibits.
 * getVisitTrackDay runs once on create and again from the retry button. Each run first checks
 * connectivity to choose between the list and the error layout, then shows a loading dialog that
 * both callbacks hide. The request's subscriber is tied to the activity lifecycle. The web view is
 * sized to its page height each time a load finishes.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.VisitTrackDayAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.VisitTrackDayBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.Utils
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_visit_track_day.*

class VisitTrackDayActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the date string sent to the server; a missing extra is sent as an
         * empty string.
         */
        val DATE = "VisitTrackDayActivity:DATE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_track_day)
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.colorPrimary))
        backBtn.setOnClickListener { finish() }
        titleTx.text = "参观轨迹"

        // Two columns; the adapter starts empty and is filled only from a successful response.
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = VisitTrackDayAdapter(R.layout.item_visit_track_day, ArrayList())
        // With nested scrolling off, the grid does not take scroll gestures for itself.
        rv.isNestedScrollingEnabled = false
        retryTx.setOnClickListener { getVisitTrackDay(intent.getStringExtra(DATE) ?: "") }
        getVisitTrackDay(intent.getStringExtra(DATE) ?: "")

    }

    private fun getVisitTrackDay(date: String) {
        // This only switches visibility; the request below is sent whether or not a connection was
        // found.
        if (isConnected()) {
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }
        showLoadingDialog(this)
        HttpManager.getVisitTrackDay(
            HttpSubscriber(
                object :
                    OnResultCallBack<VisitTrackDayBean>() {
                    override fun onSuccess(t: VisitTrackDayBean) {
                        hideLoadingDialog()
                        // A new flag is made for each response, so every successful fetch allows
                        // at most one reload.
                        var reloaded = false
                        web_view.webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView?, url: String?) {
                                // Reload once if nothing was rendered, then size the view to its content
                                if (web_view?.contentHeight == 0 && !reloaded) {
                                    reloaded = true
                                    web_view?.reload()
                                }
                                // This also runs right after a reload is started, so the height
                                // may first be set from 0 and then corrected when the reloaded
                                // page finishes. contentHeight is in dp, hence the conversion: 500
                                // becomes 1500 px at density 3.
                                val params = web_view.layoutParams
                                params.height = Utils.dp2px(this@VisitTrackDayActivity, web_view.contentHeight)
                                web_view.layoutParams = params
                                super.onPageFinished(view, url)
                            }
                        }
                        // The client is set before loading so that its onPageFinished sees this
                        // load; the exhibit list then replaces whatever the grid held.
                        web_view.loadUrl(t.url)
                        (rv.adapter as VisitTrackDayAdapter).setList(t.exhibit_list.toMutableList())
                    }

                    // On failure the grid and the web view keep their previous contents.
                    override fun onError(code: Int, errorMsg: String) {
                        hideLoadingDialog()
                        showErrorDialog(this@VisitTrackDayActivity, errorMsg)
                    }
                }, lifecycle
            ), date
        )
    }
}
