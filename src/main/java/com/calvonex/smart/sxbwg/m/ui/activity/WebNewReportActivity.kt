/*
 * Shows an activity web page in WebPageFragment and lets the user share that page to WeChat
 * through the Umeng share board. The page URL, title, description and optional thumbnail all come
 * from intent extras. onCreate builds one UMWeb from them and binds it, with the shared listener,
 * to the lazily created ShareAction. The board opens only when the right button is tapped. A
 * second, optional URL extra drives a separate button that opens WebActivity.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPageFragment
import com.jaeger.library.StatusBarUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import kotlinx.android.synthetic.main.activity_report_web.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WebNewReportActivity : BaseActivity() {

    companion object {
        val URL = "WebNewReportActivity.URL"
        val SIGN_IN_URI = "WebNewReportActivity.AID"
        val TITLE = "WebNewReportActivity.TITLE"
    }

    /**
     * Created on first use in onCreate, after the activity exists. The same instance keeps the
     * media and callback set there and is reused on every tap of the share button.
     */
    private val shareAction by lazy {
        ShareAction(this)
    }

    val url by lazy {
        intent.getStringExtra(URL)
    }

    val signInUrl by lazy {
        intent.getStringExtra(SIGN_IN_URI)
    }

    val titleExtra by lazy { intent.getStringExtra(TITLE) }

    /**
     * Turns each share outcome into a toast; onError also logs the platform and the throwable's
     * message and cause, while onStart does nothing.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            toast("分享成功")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Log.e("MyTEST", "$platform--------${t.message}------${t.cause}")
            toast("未安装软件或版本不支持")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            toast("分享取消")
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_web)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        val umWeb = UMWeb(url)
        // The thumbnail is set only when the image extra is present and not blank; its value is
        // appended to BASE_URL_ORIGIN_IMG to form the image address.
        intent.getStringExtra(WebActivity.IMG)?.let {
            if (it.isNotBlank())
                umWeb.setThumb(
                    UMImage(
                        this, BASE_URL_ORIGIN_IMG + intent.getStringExtra(WebActivity.IMG)
                    )
                )
        }
        umWeb.setDescription(intent.getStringExtra(WebActivity.DESC))
        umWeb.setTitle(titleExtra)
        rightBtn.setImageResource(R.drawable.ic_share_activity)
        // The share board lists only two targets: WeChat chat and WeChat moments.
        shareAction.withMedia(umWeb)
            .setCallback(shareListener)
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
        rightBtn.setOnClickListener {
            shareAction.open(
                ShareBoardConfig().setIndicatorVisibility(false)
                    .setTitleVisibility(false)
                    .setCancelButtonText("取消")
                    .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
            )
        }
        backBtn.setOnClickListener { finish() }
        titleTx.text = "活动"
        // A null or blank sign-in extra hides the button. Otherwise a click opens WebActivity with
        // that URL, passing an empty string if it reads as null.
        if (signInUrl.isNullOrBlank()) btn_web_report.visibility = View.GONE else {
            // Only web links make the sign-in button visible
            if (signInUrl?.contains("http") == true) btn_web_report.visibility = View.VISIBLE
            btn_web_report.setOnClickListener { startActivity<WebActivity>(WebActivity.URL to (signInUrl ?: ""),WebActivity.TITLE to "活动")
            }
        }
        loadRootFragment(R.id.container_web_report, WebPageFragment.newInstance(url))
    }
}
