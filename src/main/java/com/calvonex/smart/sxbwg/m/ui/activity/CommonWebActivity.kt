/*
 * Shows a web page whose URL and title come from the launching intent's extras, keyed by the
 * companion constants, with an optional black background.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Html
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_common_web.*

class CommonWebActivity : BaseActivity() {
    companion object {

        val URL = "WebPageActivity.URL"
        val TITLE = "WebPageActivity.TITLE"
        val BLACKBG = "WebPageActivity.BLACKBG"
    }
    // Read lazily from the intent on first use, which is in onCreate; it is null when the extra is
    // absent.
    val url: String? by lazy { intent.getStringExtra(URL) }
    val isBlackBg: Boolean by lazy { intent.getBooleanExtra(BLACKBG, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        titleTx.text = Html.fromHtml(intent.getStringExtra(TITLE))
        titleTx.isSelected = true
        backBtn.setOnClickListener { finish() }
        if (isBlackBg)
            container.setBackgroundResource(R.color.black_bg)
        // A missing URL falls back to an empty string rather than passing null.
        webView.loadUrl(url ?: "")
    }
}
