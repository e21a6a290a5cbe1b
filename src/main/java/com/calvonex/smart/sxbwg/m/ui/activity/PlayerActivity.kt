/*
 * Shows the detail screen for one exhibit: it loads the exhibit by id, by a knowledge cid or by
 * name, fills a banner, titles, action buttons and a description web view, and then fetches
 * related exhibits and cultural products. Control runs from onCreate to getUserVisitRecord, which,
 * for a logged-in user, builds the user string, and then to loadExhibitInfo, whose success
 * callbacks call renderView and getRelevantExhibit. The fields isLike and isCollect are set by
 * renderView and flipped by doLike and doCollect. Sharing goes through shareAction and
 * shareListener, and UMShareAPI gets activity results and is released on destroy.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.calvonex.frame.hdtools.DisplayUtils
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ExhibitDetailRelativeExhibitAdapter
import com.calvonex.smart.sxbwg.m.adapter.ExhibitDetailWenChuangAdapter
import com.calvonex.smart.sxbwg.m.adapter.ImageAdapter
import com.calvonex.smart.sxbwg.m.base.URL_GRAPH
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BASE_URL_TUPU
import com.calvonex.smart.sxbwg.m.bean.CollectOrLikeBean
import com.calvonex.smart.sxbwg.m.bean.Exhibit
import com.calvonex.smart.sxbwg.m.bean.ExhibitWenChuang
import com.calvonex.smart.sxbwg.m.bean.RecommendExhibitBean
import com.calvonex.smart.sxbwg.m.bean.UserVisitRecordBean
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.OkHttpTool
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.log
import com.jaeger.library.StatusBarUtil
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import hd.smart.banner.Banner
import hd.smart.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_player.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.net.URLEncoder

class PlayerActivity : BaseActivity() {
    /**
     * True while the transparent header is shown (backBtn1 visible, include hidden). The scroll
     * listener checks it so views and status bar change only when the state flips, not on every
     * scroll event.
     */
    private var isShow: Boolean = true
    /**
     * Falls back to 1 when the intent has no TYPE extra. It is only sent with the lookup by
     * exhibitId.
     */
    private val exhibitType: Int by lazy { intent.getIntExtra(TYPE, 1) }
    /**
     * A var, unlike the other extras, because the cid and name lookups overwrite it with the id
     * returned by the server. While it is null, loadExhibitInfo uses one of the other lookups.
     */
    private var exhibitId: String? = null
    private val exhibitName: String? by lazy { intent.getStringExtra(Name) }
    private val cid: String? by lazy { intent.getStringExtra(CID) }
    private var isCollect: Boolean = false
    private var isLike: Boolean = false
    /**
     * Built as one 'cid':visit_num, pair per visit record. For example, records (7, 3) and (9, 1)
     * give '7':3,'9':1, with a trailing comma. It stays empty when the user is not logged in or
     * the request fails.
     */
    private var user = ""
    /**
     * Created once and reused. Each share click sets its media again before opening the board.
     */
    private val shareAction: ShareAction by lazy { ShareAction(this) }

    /**
     * The loading dialog is shown in onStart and hidden in each of the three ending callbacks, so
     * every share ends with the dialog closed.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            showLoadingDialog(this@PlayerActivity)
        }

        override fun onResult(platform: SHARE_MEDIA) {
            toast("分享成功")
            hideLoadingDialog()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Log.e("MyTEST", "$platform--------${t.message}------${t.cause}")
            hideLoadingDialog()
            toast("未安装软件或版本不支持")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            hideLoadingDialog()
            toast("分享取消")
        }
    }


    /**
     * Intent extra keys. Which of ID, CID and Name is present decides the lookup path in
     * loadExhibitInfo.
     */
    companion object {
        val ID = "PlayerActivity.ID"
        val TYPE = "PlayerActivity.TYPE"
        val Name = "PlayerActivity.NAME"
        val CID = "PlayerActivity.CID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exhibitId = intent.getStringExtra(ID)
        setContentView(R.layout.activity_player)
        // Starts with the status bar transparent over top, matching the initial isShow = true.
        StatusBarUtil.setTransparentForImageView(this, top)
        initView()
        getUserVisitRecord()
    }

    private fun initView() {
        backBtn.setOnClickListener { finish() }

        backBtn1.setOnClickListener { finish() }
        // Fires on any scroll in the view tree and checks where name now sits on screen. If 80dp
        // is 240px and name is 60px tall, the solid header appears once name's top rises above y =
        // 180.
        name.viewTreeObserver.addOnScrollChangedListener {
            val location = IntArray(2)
            name.getLocationOnScreen(location)
            if (location[1] < DisplayUtils.dp2px(this, 80F) - name.measuredHeight) {

                if (isShow) {
                    isShow = false
                    include.visibility = View.VISIBLE
                    backBtn1.visibility = View.GONE
                    // With the title scrolled away, the status bar becomes an opaque primary color
                    // behind the solid header.
                    StatusBarUtil.setColorNoTranslucent(this, resources.getColor(R.color.colorPrimary))
                }
            } else {
                if (!isShow) {
                    isShow = true
                    include.visibility = View.GONE
                    backBtn1.visibility = View.VISIBLE
                    StatusBarUtil.setTransparentForImageView(this, top)
                }
            }

        }
    }

    private fun getUserVisitRecord() {
        // The dialog is closed by the loadExhibitInfo callbacks, or earlier by onResume.
        showLoadingDialog(this)
        // Guests skip the visit record request, so user stays empty for the recommendation query
        // and for PlayerTuPuActivity.
        if (!isLogin()) {
            loadExhibitInfo()
            return
        }

        HttpManager.getUserVisitRecord(HttpSubscriber(object : OnResultCallBack<List<UserVisitRecordBean>>() {
            override fun onSuccess(t: List<UserVisitRecordBean>) {
                loadExhibitInfo()
                // Appends to user without clearing it first. This works because the method runs
                // only once, from onCreate.
                t.forEach {
                    user = "$user'${it.cid}':${it.visit_num},"
                }
                user.log("user")
            }

            // Only logs the error message; the exhibit is still loaded.
            override fun onError(code: Int, errorMsg: String) {
                errorMsg.log("获取用户全部展品的浏览次数")
                // The exhibit still loads, without the visit counts.
                loadExhibitInfo()
            }
        }, lifecycle))

    }

    private fun loadExhibitInfo() {
        // Branches are tried in order: exhibitId first, then cid, then name. The name branch uses
        // exhibitName!!, so it throws if none of the three extras was given.
        when {
            exhibitId != null -> {
                HttpManager.loadExhibitInfo(HttpSubscriber(object : OnResultCallBack<Exhibit>() {
                    override fun onSuccess(t: Exhibit) {
                        // Only the part of know_id before the first "+" is used. For example,
                        // "A+B" gives "A", a value with no "+" is used whole, and "" stays "".
                        getRelevantExhibit(t.know_id.split("+").first())
                        hideLoadingDialog()
                        renderView(t)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        hideLoadingDialog()
                        showErrorDialog(this@PlayerActivity, errorMsg)
                        // Any load failure shows the error and closes the screen; finish also
                        // turns off the exit animation.
                        finish()
                    }
                }, lifecycle), exhibitId!!, exhibitType, apiToken)
            }
            cid != null -> {
                HttpManager.loadExhibitDetailByKnow(HttpSubscriber(object : OnResultCallBack<Exhibit>() {
                    override fun onSuccess(t: Exhibit) {
                        hideLoadingDialog()
                        // When the response has exhibit_id "0", this screen closes without
                        // rendering and PlayerTuPuActivity opens with the name, cid and user
                        // string. exhibitName!! throws if the Name extra is missing.
                        if (t.exhibit_id == "0") {
                            finish()
                            startActivity<PlayerTuPuActivity>(PlayerTuPuActivity.NAME to exhibitName!!, PlayerTuPuActivity.CID to cid!!, PlayerTuPuActivity.USER to user)
                            overridePendingTransition(0, 0)
                            return
                        }
                        exhibitId = t.exhibit_id
                        getRelevantExhibit(t.know_id.split("+").first())
                        renderView(t)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        hideLoadingDialog()
                        showErrorDialog(this@PlayerActivity, errorMsg)
                        finish()
                    }
                }, lifecycle), cid!!, apiToken)
            }
            else -> {
                HttpManager.loadExhibitInfoByName(HttpSubscriber(object : OnResultCallBack<Exhibit>() {
                    override fun onSuccess(t: Exhibit) {
                        hideLoadingDialog()
                        if (t.exhibit_id == "0") {
                            finish()
                            // Unlike the cid branch, only the name is passed on here.
                            startActivity<PlayerTuPuActivity>(PlayerTuPuActivity.NAME to exhibitName!!)
                            overridePendingTransition(0, 0)
                            return
                        }
                        exhibitId = t.exhibit_id

                        getRelevantExhibit(t.know_id.split("+").first())
                        renderView(t)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        hideLoadingDialog()
                        showErrorDialog(this@PlayerActivity, errorMsg)
                        finish()
                    }
                }, lifecycle), exhibitName!!, apiToken)
            }
        }

    }

    /**
     * Every close, including the ones in error callbacks and the redirects to PlayerTuPuActivity,
     * happens with no transition animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * A null exhibit leaves the screen as it is.
     */
    private fun renderView(e: Exhibit?) {
        if (e == null) return

        val list = mutableListOf<String>()
        // The server gives image paths, and each one is prefixed with BASE_URL_ORIGIN_IMG to build
        // the banner URLs.
        e.big_imgs.forEach {
            list.add(BASE_URL_ORIGIN_IMG + it)
        }

        val banner: Banner<String, ImageAdapter> = findViewById(R.id.banner)
        banner.apply {
            setAdapter(ImageAdapter(list))
            addBannerLifecycleObserver(this@PlayerActivity)
            setIndicator(CircleIndicator(this@PlayerActivity))
        }
        // The title goes into both the collapsed header (titleTx) and name, whose screen position
        // drives the header switch.
        titleTx.setTextFromHtml(e.title)
        name.setTextFromHtml(e.title)
        attributeTx1.text = e.attribute

        // 0 means not liked; any other value marks it liked. isLike is only set to true here, so
        // it keeps its default false otherwise.
        if (e.is_liked == 0) {
            updateTextViewDrawable(this, tvExhibitLike, R.mipmap.ic_like_unstar)
        } else {
            isLike = true
            updateTextViewDrawable(this, tvExhibitLike, R.mipmap.ic_like_star)
        }
        if (e.is_collected == 0) {
            updateTextViewDrawable(this, tvExhibitCollect, R.mipmap.ic_collect_unstar)
        } else {
            isCollect = true
            updateTextViewDrawable(this, tvExhibitCollect, R.mipmap.ic_collect_star)
        }

        ivExhibitPosition.setOnClickListener {
            // exhibit_id is sent as an Int, together with the floor number and x/y coordinates.
            LocationActivity.open(this@PlayerActivity, e.exhibit_id.toInt(), e.floor_num, e.x, e.y)
        }
        ivExhibitTo3D.setOnClickListener { startActivity<WebActivity>(WebActivity.URL to e.three_d_url, WebActivity.TITLE to e.title) }

        tvExhibitLike.setOnClickListener { doLike(e.exhibit_id) }
        tvExhibitCollect.setOnClickListener { doCollect(e.exhibit_id) }
        ivExhibitVideo.setOnClickListener { startActivity<WebActivity>(WebActivity.URL to e.video, WebActivity.TITLE to e.title) }

        ivExhibitShare.setOnClickListener {
            // A blank share_url shares only the first big image. Otherwise a web link is shared
            // with that image as its thumbnail and the attribute and title as its text.
            if (e.share_url.isBlank()) {
                UMImage(this, BASE_URL_ORIGIN_IMG + e.big_imgs[0]).apply {
                    shareAction.withMedia(this)
                }
            } else {
                UMWeb(e.share_url).apply {
                    setThumb(UMImage(this@PlayerActivity, BASE_URL_ORIGIN_IMG + e.big_imgs[0]))
                    description = e.attribute
                    title = e.title
                    shareAction.withMedia(this)
                }
            }
            rightBtn.setImageResource(R.drawable.ic_share_activity)
            // The board shows only the WeChat and WeChat Moments targets, without indicator or
            // title, and with a "取消" cancel button.
            shareAction.setCallback(shareListener)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .open(ShareBoardConfig()
                            .setIndicatorVisibility(false)
                            .setTitleVisibility(false)
                            .setCancelButtonText("取消")
                            .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE))
        }
        // An empty know_id greys out the knowledge-graph entry, and its click handler returns
        // early in that case.
        if (e.know_id == "") {
            tvPlayerMap.setTextColor(Color.GRAY)
            ivPlayerMap.setColorFilter(Color.GRAY)
        } else {
            tvPlayerMap.setTextColor(Color.parseColor("#646464"))
            ivPlayerMap.colorFilter = null
        }
        clPlayerMap.setOnClickListener {
            if (e.know_id == "")
                return@setOnClickListener
            // For know_id "X" this gives BASE_URL_TUPU + "relation/atalas/single?name=X". The
            // value is appended as is, without URL encoding.
            val url = BASE_URL_TUPU + "relation/atalas/single?name=" + if (e.know_id != "") e.know_id else e.title
            startActivity<WebActivity>(WebActivity.URL to url.log("知识图谱"), WebActivity.TITLE to "文物图谱")
        }
        clPlayerTalk.setOnClickListener {
            startActivity<TalkActivity>()
        }
        initdescWebView(e)
        initWenchuang(e.relative_wenchuang)

        ivExhibitRead.setOnClickListener { startActivity<WebActivity>(WebActivity.TITLE to "扩展阅读", WebActivity.URL to e.background_url, WebActivity.BLACKBG to false) }
        ivExhibitListen.setOnClickListener { startActivity<AudioActivity>(AudioActivity.EXHIBIT to e) }

        // View.setOnClickListener marks a view clickable, so these isClickable settings must run
        // after the listeners above are set, or the disabled state would be undone.
        with(ivExhibitPosition) {
            // Coordinates (0, 0) count as having no map position.
            if (e.x == 0 && e.y == 0) {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_position_unclickable, false)
            } else {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_position, true)
            }
        }
        with(ivExhibitTo3D) {
            if (e.three_d_url.length > 0) {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_to3d, true)
            } else {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_to3d_unclickable, false)
            }
        }
        with(ivExhibitListen) {
            if (e.audio.length > 0) {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_listen, true)
            } else {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_listen_unclickable, false)
            }
        }
        with(ivExhibitRead) {
            if (e.background_url.length > 0) {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_read, true)
            } else {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_read_unclickable, false)
            }
        }
        with(ivExhibitVideo) {
            if (e.video != "") {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_video, true)
            } else {
                checkImageViewClickable(this@PlayerActivity, this, R.mipmap.ic_exhibit_video_unclickable, false)
            }
        }
    }

    /**
     * Runs after onCreate and each time the screen returns to the front, closing any loading
     * dialog still showing, such as one opened by the share listener.
     */
    override fun onResume() {
        super.onResume()
        hideLoadingDialog()
    }

    /**
     * Changes the icon and the clickable flag together, so an icon that looks disabled also
     * ignores taps.
     */
    private fun checkImageViewClickable(ctx: Context, v: ImageView, resId: Int, clickable: Boolean) {
        v.setImageResource(resId)
        v.isClickable = clickable
    }

    private fun updateTextViewDrawable(ctx: Context, v: TextView, resId: Int) {
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; zero bounds would draw nothing.
        val drawable = ctx.resources.getDrawable(resId)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        v.setCompoundDrawables(drawable, null, null, null)
    }


    private fun initdescWebView(e: Exhibit) {
        // A transparent background lets the screen show through the HTML description.
        descWebView.setBackgroundColor(Color.TRANSPARENT)
        descWebView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        descWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // A page that finished with zero content height is reloaded, and onPageFinished
                // runs again for the reload.
                if (descWebView != null && descWebView.contentHeight == 0) {
                    descWebView?.reload()
                }
                descWebView.layoutParams.let {
                    // Resizes the view to fit the rendered content, rounding to the nearest pixel.
                    // For example, contentHeight 500 at scale 2.0 gives 1000.5, which becomes
                    // 1000px.
                    it.height = (descWebView.contentHeight * descWebView.scale + 0.5f).toInt()
                    descWebView.layoutParams = it
                }
                super.onPageFinished(view, url)
            }
        }
        descWebView.loadUrl(e.desc_url)
    }

    /*个性化推荐-文创*/
    private fun initWenchuang(list: List<ExhibitWenChuang>) {
        // With no products the whole recommendation block is hidden and no adapter is attached.
        if (list.isEmpty()) {
            clExhibitWencRecommend.visibility = View.GONE
        } else {
            wenchuangRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            ExhibitDetailWenChuangAdapter(R.layout.layout_exhibit_detail_wenchuang_item).apply {
                wenchuangRv.adapter = this
                setNewInstance(list.toMutableList())
                // The position indexes the list that was passed in, which has the same order as
                // the adapter's copy.
                setOnItemClickListener { _, _, position ->
                    startActivity<WenCDetailActivity>(WenCDetailActivity.ID to list[position].wenchuang_id)
                }
            }
        }

    }

    /*推荐展品*/
    private fun getRelevantExhibit(name: String) {
        // The name is URL-encoded, but the user string is not. {$user} in a Kotlin template puts
        // user inside literal braces, so '7':3, is sent as user={'7':3,}. The URL is logged before
        // the request.
        OkHttpTool.httpGet("$URL_GRAPH/getrelevantuser?name=${URLEncoder.encode(name, "UTF-8")}&user={$user}".log("文物图谱 推荐文物(三方)"), mapOf()) { success: Boolean, _, body, _ ->
            if (success) {
                if (body != null) {
                    body.log("------getRelevantExhibit-----")
                    // Lenient Gson accepts JSON that is not strictly well-formed, such as unquoted
                    // names.
                    val gson = GsonBuilder().setLenient().create()
                    val type = object : TypeToken<List<RecommendExhibitBean>>() {}.type
                    val list: List<RecommendExhibitBean> = gson.fromJson(body, type)
                    // runOnUiThread moves the view changes to the main thread, or runs them at
                    // once if the code is already there.
                    runOnUiThread {
                        // An empty result hides the block. A successful response with a null body
                        // leaves the block as it was.
                        if (list.isEmpty()) {
                            clExhibitRecommend.visibility = View.GONE
                        } else {
                            clExhibitRecommend.visibility = View.VISIBLE
                            zhanpinRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                            ExhibitDetailRelativeExhibitAdapter(R.layout.layout_exhibit_detail_relativeexhibit_item).apply {
                                zhanpinRv.adapter = this
                                setNewInstance(list.toMutableList())
                                setOnItemClickListener { _, _, position ->
                                    startActivity<PlayerActivity>(Name to data[position].relic, CID to data[position].cid)
                                }

                            }
                        }
                    }

                }

            } else {
                // A failed request hides the related-exhibit block.
                runOnUiThread {
                    clExhibitRecommend.visibility = View.GONE
                }
            }
        }
    }

    /*点赞*/
    private fun doLike(exhibit_id: String) {
        // Guests are sent to LoginActivity instead of sending the request.
        if (isLogin()) {
            showLoadingDialog(this)
            HttpManager.doLike(HttpSubscriber(object : OnResultCallBack<CollectOrLikeBean>() {
                override fun onSuccess(t: CollectOrLikeBean) {
                    hideLoadingDialog()
                    // The response body is not read: the local flag is flipped, and the icon
                    // follows the new value.
                    isLike = !isLike
                    if (isLike) {
                        updateTextViewDrawable(this@PlayerActivity, tvExhibitLike, R.mipmap.ic_like_star)
                    } else {
                        updateTextViewDrawable(this@PlayerActivity, tvExhibitLike, R.mipmap.ic_like_unstar)
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@PlayerActivity, errorMsg)
                }
            }, lifecycle), exhibit_id, apiToken)
        } else {
            startActivity<LoginActivity>()
        }

    }

    /*收藏*/
    private fun doCollect(exhibit_id: String) {
        if (isLogin()) {
            showLoadingDialog(this)
            HttpManager.doCollect(HttpSubscriber(object : OnResultCallBack<CollectOrLikeBean>() {
                override fun onSuccess(t: CollectOrLikeBean) {
                    hideLoadingDialog()
                    // Same toggle as doLike. The body is not read, and the icon follows the
                    // flipped isCollect.
                    isCollect = !isCollect
                    if (isCollect) {
                        updateTextViewDrawable(this@PlayerActivity, tvExhibitCollect, R.mipmap.ic_collect_star)
                    } else {
                        updateTextViewDrawable(this@PlayerActivity, tvExhibitCollect, R.mipmap.ic_collect_unstar)
                    }

                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@PlayerActivity, errorMsg)
                }
            }, lifecycle), exhibit_id, apiToken)
        } else {
            startActivity<LoginActivity>()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results to UMShareAPI so the share SDK receives what the apps it opened
        // return.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share SDK's hold on this activity when the screen is destroyed.
        UMShareAPI.get(this).release()

    }
}
