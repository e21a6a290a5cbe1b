/*
 * Shows a web page for one collected exhibit and lets the user share it. collect is rebuilt lazily
 * from the arguments, and onViewCreated builds webUrl from it. The WebView loads that URL, and the
 * share icon sends the same URL as a UMWeb through a share board that lists only WEIXIN and
 * WEIXIN_CIRCLE. shareListener shows the loading dialog when a share starts and hides it on
 * success, error or cancel, and the activity result and destroy hooks hand off to UMShareAPI.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.bean.Collect
import com.tencent.smtt.sdk.WebSettings
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

import java.util.Date

import kotlinx.android.synthetic.main.fragment_collect_share.view.*
import org.jetbrains.anko.toast

class CollectShareDialogFragment() : BaseFragment() {
    /**
     * The exhibit goes into the arguments, so the system can re-create the fragment (rotation,
     * process restore) with the no-argument constructor.
     */
    constructor(collect: Collect) : this() {
        arguments = Bundle().apply { putSerializable("bean", collect) }
    }
    /**
     * Lazy, so the arguments are read only on first use, which happens in onViewCreated.
     */
    private val collect by lazy { requireArguments().getSerializable("bean") as Collect }
    /**
     * Kept in a field so the page in the WebView and the shared link use the same URL, timestamp
     * included.
     */
    var webUrl = ""
    /**
     * Created on the first share tap and bound to the activity present at that time.
     */
    private val shareAction by lazy {
        ShareAction(activity)
    }

    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            // requireContext throws if the fragment is detached when the share starts.
            showLoadingDialog(requireContext())
        }

        override fun onResult(platform: SHARE_MEDIA) {
            activity?.toast("分享成功")
            hideLoadingDialog()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            hideLoadingDialog()
            activity?.toast("未安装软件或版本不支持")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            hideLoadingDialog()
            activity?.toast("分享取消")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_collect_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the outer layout and the back image finish the whole host activity rather than just
        // this fragment.
        requireView().cl_all.setOnClickListener {
            activity?.finish()
        }
        requireView().imgBack.setOnClickListener {
            activity?.finish()
        }
        // time is whole seconds, e.g. Date().time of 1,234,567 ms gives time=1234, so the URL
        // changes from one second to the next.
        webUrl = "${BASE_URL_ORIGIN_IMG}/api/exhibit/exhibit_collect_share?p=a&exhibit_id=${collect.exhibit_id}&time=${Date().time / 1000}"
        // A transparent background lets the layout behind the page show through.
        requireView().wv_share.setBackgroundColor(Color.TRANSPARENT)
        requireView().wv_share.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        requireView().wv_share.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        requireView().wv_share.loadUrl(webUrl)
        requireView().imageView11.setOnClickListener {
            val web = UMWeb(webUrl)
            // list_img is joined straight onto BASE_URL_ORIGIN_IMG with nothing added between
            // them.
            web.setThumb(UMImage(activity, "${BASE_URL_ORIGIN_IMG}${collect.list_img}"))
            // The exhibit title serves as both the description and the title of the shared link.
            web.description = collect.title
            web.title = collect.title

            shareAction.withMedia(web)
                    .setCallback(shareListener)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .open(ShareBoardConfig().setIndicatorVisibility(false)
                            .setTitleVisibility(false)
                            .setCancelButtonText("取消")
                            .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE))
        }
        requireView().imageView11.setColorFilter(Color.BLACK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each activity result goes on to UMShareAPI, because the share flow returns through this
        // callback.
        UMShareAPI.get(requireContext()).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases UMShareAPI with this fragment, so it must still be attached here for
        // requireContext to succeed.
        UMShareAPI.get(requireContext()).release()
    }
}
