/*
 * Hosts a web page fragment for the URL in the intent, with a title bar and, when requested, a
 * share button for WeChat and WeChat Moments through the Umeng share SDK. onCreate reads the
 * extras, builds the share content and share board once, and loads WebPageFragment into the
 * container. Share outcomes come back through shareListener as toasts. onActivityResult forwards
 * results to UMShareAPI, and onDestroy releases it.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPageFragment
import com.jaeger.library.StatusBarUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import kotlinx.android.synthetic.main.activity_web.*

import org.jetbrains.anko.toast

class WebActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys: TITLE fills the title bar, while SUBTITLE, DESC and IMG only feed the
         * shared card.
         */
        val URL = "WebPageActivity.URL"
        val TITLE = "WebPageActivity.TITLE"
        val BLACKBG = "WebPageActivity.BLACKBG"
        val SHARE = "WebPageActivity.SHARE"
        val SUBTITLE = "WebPageActivity.SUB_TITLE"
        val DESC = "WebPageActivity.DESC"
        val IMG = "WebPageActivity.IMG"
    }

    /**
     * Created on first use, and configured in onCreate only when sharing is enabled.
     */
    private val shareAction: ShareAction by lazy { ShareAction(this) }

    /**
     * Read once from the extras; the same value is loaded in the fragment and used as the share
     * link.
     */
    val url: String by lazy { intent.getStringExtra(URL) }
    val isBlackBg: Boolean by lazy { intent.getBooleanExtra(BLACKBG, false) }
    val hasShare: Boolean by lazy { intent.getBooleanExtra(SHARE, false) }

    private val shareListener = object : UMShareListener {
        // Each callback only reports to the user; none of them changes the activity's state.
        override fun onResult(platform: SHARE_MEDIA) {
            toast("分享成功")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            // The toast is the same for every failure, so the platform, message and cause appear
            // only in this log.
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
        setContentView(R.layout.activity_web)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        // The title extra is parsed as HTML, so tags and entities in it are rendered rather than
        // shown as text.
        titleTx.text = Html.fromHtml(intent.getStringExtra(TITLE))
        // A TextView only scrolls a marquee ellipsis while it is selected.
        titleTx.isSelected = true
        if (hasShare) {
            val web = UMWeb(url)
            // The image extra is a path appended to BASE_URL_ORIGIN_IMG; without a path the card
            // has no thumbnail.
            if (!intent.getStringExtra(IMG).isNullOrBlank()) {
                web.setThumb(UMImage(this, BASE_URL_ORIGIN_IMG + intent.getStringExtra(IMG)))
            }
            web.description = intent.getStringExtra(DESC)
            web.title = intent.getStringExtra(SUBTITLE)
            rightBtn.setImageResource(R.drawable.ic_share_activity)
            // Only the two WeChat targets are offered, and the listener set here receives every
            // result.
            shareAction.withMedia(web).setCallback(shareListener)
                .setDisplayList(
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE
                )
            rightBtn.setOnClickListener {
                // The board is shown without indicator, title or item backgrounds, and with its
                // own cancel label.
                shareAction.open(
                    ShareBoardConfig()
                        .setIndicatorVisibility(false)
                        .setTitleVisibility(false)
                        .setCancelButtonText("取消")
                        .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
                )
            }
        }

        backBtn.setOnClickListener {
            finish()
        }
        // This only changes the background; otherwise the layout's own background stays.
        if (isBlackBg) {
            container.setBackgroundResource(R.color.black_bg)
        }
        loadRootFragment(hd.smart.banner.R.id.container, WebPageFragment.newInstance(url))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the share SDK, which reports share outcomes from them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share SDK resources tied to this activity.
        UMShareAPI.get(this).release()
    }
}
