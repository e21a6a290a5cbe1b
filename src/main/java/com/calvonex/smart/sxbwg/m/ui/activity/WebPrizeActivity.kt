/*
 * Hosts WebPrizeFragment for the URL extra under a header whose text comes from the
 * WebActivity.TITLE extra. That text is parsed as HTML, so markup in it is rendered rather than
 * shown literally. The title is marked selected, which a marquee-ellipsized TextView needs in
 * order to scroll.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Html
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPrizeFragment
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_web_prize.*

class WebPrizeActivity : BaseActivity() {

    companion object {
        val URL = "WebPageActivity.URL"
        val TITLE = "WebPageActivity.TITLE"
        val BLACKBG = "WebPageActivity.BLACKBG"
        val SHARE= "WebPageActivity.SHARE"
        val SUBTITLE= "WebPageActivity.SUB_TITLE"
    }


    // Read once on first access; it is null when the extra is absent.
    val url by lazy { intent.getStringExtra(URL) }

    val titleExtra by lazy { intent.getStringExtra(TITLE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_prize)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        titleTx.text = Html.fromHtml(intent.getStringExtra(WebActivity.TITLE))
        titleTx.isSelected = true
        backBtn.setOnClickListener { finish() }
        loadRootFragment(R.id.container, WebPrizeFragment.newInstance(url))
    }
}
