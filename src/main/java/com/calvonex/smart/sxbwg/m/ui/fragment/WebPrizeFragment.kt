/*
 * Adds a JavaScript bridge named "android" to the web page fragment, so that the loaded page can
 * call finishQuestionnaire. That call arrives on WebView's bridge thread, not the main thread. It
 * therefore hops to the UI thread, reopens QuestionnaireActivity and finishes the hosting
 * activity.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.calvonex.smart.sxbwg.m.ui.activity.QuestionnaireActivity

/**
 * The questionnaire page. When the page reports the survey as finished (window.android
 * .finishQuestionnaire()), QuestionnaireActivity comes back with FROM_QUESTIONNAIRE.
 */
class WebPrizeFragment : WebPageFragment() {

    companion object {
        fun newInstance(url: String?): WebPrizeFragment {
            val fragment = WebPrizeFragment()
            val args = Bundle()
            // The address is stored under the inherited URL key, and a null url is stored as
            // given.
            args.putString(URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // super.onCreateView must already have created mWebView, or this registration fails.
        mWebView.addJavascriptInterface(this, "android")
        return view
    }

    @JavascriptInterface
    fun finishQuestionnaire() {
        // If the fragment is no longer attached, the call returns and nothing happens.
        val activity = activity ?: return
        activity.runOnUiThread {
            // CLEAR_TOP together with SINGLE_TOP reuses a QuestionnaireActivity already in the
            // back stack: it clears the screens above it and delivers this intent to it instead of
            // creating a new one.
            activity.startActivity(Intent(activity, QuestionnaireActivity::class.java)
                    .putExtra("FROM_QUESTIONNAIRE", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            activity.finish()
        }
    }
}
