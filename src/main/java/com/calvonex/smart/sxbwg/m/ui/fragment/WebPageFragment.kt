/*
 * Shows one web page in a com.tencent.smtt WebView, with a progress bar and a retry layout for
 * network failures. newInstance stores the address under URL, onCreate reads it, onCreateView
 * configures the WebView and its clients, and onLazyInitView starts the first load. The two
 * clients share the progress bar and error layout. Page start shows the bar and hides the error,
 * progress updates fill the bar, and finish hides it. A failed main-page request shows the error
 * layout, whose reload text loads the same address again. Back press destroys the WebView and
 * finishes the activity.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

open class WebPageFragment : BaseFragment() {
    var mProgressBar: ProgressBar? = null
    lateinit var mWebView: WebView
    lateinit var url : String
    companion object {
        fun newInstance(url : String) : WebPageFragment{
            val fragment = WebPageFragment()
            val args = Bundle()
            args.putString(URL,url)
            fragment.arguments = args
            return fragment
        }
        /**
         * Argument key shared by newInstance and onCreate.
         */
        val URL = "WebPageFragment:url"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing argument leaves url empty instead of failing.
        url = arguments?.getString(URL) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_webpage, container, false)
        val networkErrorLayout = view.findViewById<View>(R.id.networkErrorLayout) as LinearLayout
        val reloadText = view.findViewById<View>(R.id.reload) as TextView
        mWebView = view.findViewById<View>(R.id.wv) as WebView
        mWebView.setBackgroundColor(Color.TRANSPARENT) // 设置背景色
        // Pages are always fetched fresh, never served from the WebView cache.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mProgressBar = view.findViewById<View>(R.id.psBar) as ProgressBar
        val settings: WebSettings = mWebView.getSettings()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true//允许加载本地文件html  file协议
        settings.pluginState = WebSettings.PluginState.ON
        settings.mixedContentMode = 2
        settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (mProgressBar != null) mProgressBar!!.setVisibility(View.VISIBLE)
                if (networkErrorLayout.visibility == View.VISIBLE) networkErrorLayout.setVisibility(View.GONE)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (mProgressBar != null) mProgressBar!!.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                val errorUrl = request?.url
                // only the main page failing shows the error layout
                if (url == errorUrl.toString()) {
                    networkErrorLayout.visibility = View.VISIBLE
                }
            }
        })
        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (mProgressBar != null) mProgressBar!!.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        })

        reloadText.setOnClickListener {
            // Reloads the address from the arguments, not whatever page the user has navigated to
            // since.
            mWebView.loadUrl(url)
        }

        return view
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loading here, not in onCreateView, defers the first request to the base class's
        // lazy-init callback.
        mWebView.loadUrl(url)
    }

    override fun onBackPressedSupport(): Boolean {
        // After destroy, mWebView must not be used again, and the activity is finished right
        // after.
        mWebView.removeAllViews()
        mWebView.destroy()
        requireActivity().finish()
        return false
    }
}
