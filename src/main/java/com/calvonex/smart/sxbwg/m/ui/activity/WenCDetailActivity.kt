/*
 * Shows the detail screen for one item whose id arrives in the launching intent. onCreate builds
 * the layout, initView reads the id and sets up the static click handlers, and loadData then
 * fetches the detail with apiToken and that id. The result fills a banner, the title, the price,
 * an HTML description and a two-column grid of related items. The fetched taobao_url is kept in a
 * field so that a later tv_ali click can pass it to AlibcTrade.openByUrl.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.common.utils.AlibcLogger
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ImageAdapter
import com.calvonex.smart.sxbwg.m.adapter.WenCRecommendAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.bean.Relatived
import com.calvonex.smart.sxbwg.m.bean.WenCDetail
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.log
import com.jaeger.library.StatusBarUtil
import hd.smart.banner.Banner
import hd.smart.banner.indicator.CircleIndicator
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_wen_cdetail.*
import org.jetbrains.anko.startActivity

class WenCDetailActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key for the id, used both by callers and when this screen reopens itself
         * for a related item.
         */
        var ID = "wenchuang_id"
    }

    /**
     * Delegates.notNull throws if this is read before initView assigns it; a missing extra becomes
     * an empty string, not null.
     */
    var wenchuang_id: String by Delegates.notNull()
    /**
     * Stays empty until a successful load returns a non-empty URL, and openTaobao returns early
     * while it is blank.
     */
    var taobao_url:String = ""

    lateinit var exParams: HashMap<String, String>
    var adapter: WenCRecommendAdapter? = null

    /**
     * Backing list for the related-items adapter; each successful load replaces its contents.
     */
    var mList = mutableListOf<Relatived>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wen_cdetail)

        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        // initView must run before loadData because it assigns wenchuang_id, which loadData reads.
        initView()
        loadData()
        tv_ali.setOnClickListener {
            openTaobao()
        }
    }

    private fun loadData() {
        // The loading dialog is hidden in both onSuccess and onError.
        showLoadingDialog(this)
        HttpManager.getWenCDetail(HttpSubscriber(object : OnResultCallBack<WenCDetail>() {

            override fun onSuccess(t: WenCDetail) {
                hideLoadingDialog()
                // tv_ali is only ever made visible here and never hidden, so an empty URL leaves
                // it in its layout state.
                if(t.taobao_url.length>0){
                    tv_ali.isVisible = true
                    taobao_url = t.taobao_url
                }

                // With no images, the banner gets no adapter at all.
                if (t.imgs.isNotEmpty()) {
                    findViewById<Banner<String, ImageAdapter>>(R.id.bannerWCDetail).run {

                        setAdapter(ImageAdapter(t.imgs))
                        addBannerLifecycleObserver(this@WenCDetailActivity) //添加生命周期观察者
                        setIndicator(CircleIndicator(this@WenCDetailActivity))
                    }
                }
                if (t.title != "") {
                    tvWencTitle.isVisible = true
                    tvWencTitle.text = t.title
                } else tvWencTitle.isGone = true

                // Each optional section is shown only when its field is non-empty, and its label
                // view is toggled with it; for example, price "39.9" displays as "￥39.9".
                if (t.price != "") {
                    tvWencPrice.isVisible = true
                    tvWencPriceLeft.isVisible = true
                    tvWencPrice.text = "￥${t.price}"
                } else {
                    tvWencPrice.isGone = true
                    tvWencPriceLeft.isGone = true
                }

                if (t.desc != "") {
                    tvWencContent.isVisible = true
                    tvWencContentStart.isVisible = true
                    Log.e("MyTest", t.desc)
                    // The description is HTML, so Html.fromHtml turns its tags into styled text
                    // instead of showing them literally.
                    tvWencContent.text = Html.fromHtml(t.desc)
                } else {
                    tvWencContent.isGone = true
                    tvWencContentStart.isGone = true
                }
                // Clearing before addAll keeps only the latest response's related items.
                mList.clear()
                mList.addAll(t.relatived_list)
                if (mList.isNotEmpty()) {
                    llRecommendWenc.isVisible = true
                    adapter = WenCRecommendAdapter(R.layout.item_wenc_relative, mList)
                    rw_wencDetail.adapter = adapter
                    // A child click on a related item opens a new instance of this screen with
                    // that item's id and finishes this one, so repeated browsing does not stack
                    // detail screens.
                    adapter!!.setOnItemChildClickListener { adapter, _, position ->
                        this@WenCDetailActivity.startActivity<WenCDetailActivity>(ID to (adapter.getItem(position) as Relatived).wenchuang_id!!.toString())
                        finish()
                    }
                } else {
                    llRecommendWenc.isGone = true
                }
            }

            // On error, the views keep their layout defaults and only the message dialog is shown.
            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                this@WenCDetailActivity.showErrorDialog(errorMsg)
            }
        }, lifecycle), apiToken, wenchuang_id)
    }

    private fun initView() {
        imgBack.setOnClickListener {
            finish()
        }

        // Two columns, scrolling vertically.
        rw_wencDetail.layoutManager =
            GridLayoutManager(this@WenCDetailActivity, 2, RecyclerView.VERTICAL, false)

        wenchuang_id = intent.getStringExtra(ID) ?: ""

        tv2YouShop.setOnClickListener {
            // If the target app is installed, its launch intent is started with a deep-link URI as
            // data; otherwise the shop page opens in WebActivity.
            if (this@WenCDetailActivity.isAppInstalled("com.koudai.weidian.buyer")) {
                var intent =
                    packageManager.getLaunchIntentForPackage("com.koudai.weidian.buyer")
                intent?.data = Uri.parse("weidianbuyer://wdb/shop_detail?shopId=1345411187")
                startActivity(intent)
            } else {
                this@WenCDetailActivity.startActivity<WebActivity>(
                    WebActivity.URL to "https://k.koudai.com/N9dccB=c",
                    WebActivity.TITLE to "示例店铺"
                )

            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only signal used for false.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun openTaobao(){
        // isBlank also rejects a URL made only of whitespace.
        if(taobao_url.isBlank()) return
        val  alibcShowParams:AlibcShowParams  = AlibcShowParams()
        // Native open type together with clientType "taobao" asks the SDK to open the link in the
        // native client.
        alibcShowParams.openType = OpenType.Native

        alibcShowParams.clientType = "taobao"
        alibcShowParams.backUrl   =  ""
        val trackParams: Map<String, String> = HashMap()
        AlibcTrade.openByUrl(
            this, "", taobao_url, null,
            WebViewClient(),
            WebChromeClient(), alibcShowParams, null, trackParams, object : AlibcTradeCallback {
                override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
                    AlibcLogger.i("TAG", "request success")
                    log("request success", "AlibcTrade")
                }

                // Every failure is logged to both loggers, but only code -1 also shows the message
                // as a short toast.
                override fun onFailure(code: Int, msg: String) {
                    AlibcLogger.e("TAG", "code=" + code + ", msg=" + msg)
                    log("code=$code, msg=$msg", "AlibcTrade")
                    if (code == -1) {
                        Toast.makeText(this@WenCDetailActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
