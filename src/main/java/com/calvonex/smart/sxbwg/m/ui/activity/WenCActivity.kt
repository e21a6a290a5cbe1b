/*
 * Builds a screen with an image carousel, a row of category tabs and a container that shows one
 * fragment for the selected category. onCreate shows a loading dialog and starts two independent
 * requests. The banner request fills the carousel and closes the dialog. The category request adds
 * one tab and one indicator bar per category, then selects the first category and loads its
 * fragment. chooseClassId records the selected category, and tab clicks compare against it before
 * swapping the fragment.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.bean.Data
import com.calvonex.smart.sxbwg.m.bean.WenCBanner
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.fragment.CategoryCulturalFragment
import com.calvonex.smart.sxbwg.m.utils.GlideImageLoader
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import com.jaeger.library.StatusBarUtil
import com.youth.banner.Banner

import org.jetbrains.anko.startActivity

class WenCActivity : BaseActivity() {
    /**
     * class_id of the category whose fragment is shown; 0 until the category request succeeds.
     */
    var chooseClassId = 0
    var inflater: LayoutInflater? = null
    var wencDatas: MutableList<Data> = ArrayList()
    /**
     * Assigned only when the banner request succeeds; the carousel listener indexes it by
     * position.
     */
    lateinit var banners: List<WenCBanner>
    /**
     * Parallel to indicatorViews: both get one entry per category, in the same order as wencDatas.
     */
    var tabViews: MutableList<TextView> = ArrayList()
    var indicatorViews: MutableList<View> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wen_c)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)


        // Only the banner request's callbacks hide this dialog, on success or on error.
        showLoadingDialog(this)
        getBanner()
        getCategaryData()
        initListener()


    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLeave).setOnClickListener {
            startActivity<LeaveMsgAllActivity>()
        }

        findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            // Passes FROM_WENCHUANG as true so SearchActivity can tell which screen opened it.
            startActivity<SearchActivity>(SearchActivity.FROM_WENCHUANG to true)
        }
        // Carousel images are mapped from the same list in the same order, so position is also an
        // index into banners.
        findViewById<Banner>(R.id.banner_wenC).setOnBannerListener { position ->

            startActivity<WenCDetailActivity>(
                    WenCDetailActivity.ID to banners[position].wenchuang_id.toString()
            )
        }
        findViewById<ImageView>(R.id.iv_back_WenC).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_search_WenC).setOnClickListener {
            startActivity<SearchActivity>(SearchActivity.FROM_WENCHUANG to true)
        }
        findViewById<TextView>(R.id.tv_leave).setOnClickListener { startActivity<LeaveMsgAllActivity>() }
        // Opens the shop in the Weidian app when installed, otherwise as a web page
        findViewById<ImageView>(R.id.img2YouShop).setOnClickListener {
            // Falls back to the in-app web page when the package is not found.
            if (isAppInstalled("com.koudai.weidian.buyer")) {
                val launchIntentForPackage = this.packageManager
                        .getLaunchIntentForPackage("com.koudai.weidian.buyer");
                // The safe call sets the deep link only when a launch intent exists;
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity.
                launchIntentForPackage?.setData(Uri.parse("weidianbuyer://wdb/shop_detail?shopId=1345411187"));
                startActivity(launchIntentForPackage)
            } else {
                startActivity<WebActivity>(
                        WebActivity.URL to "https://k.koudai.com/N9dccB=c",
                        WebActivity.TITLE to "示例馆微店"
                )
            }
        }

    }

    /**
     * Reports false only when getPackageInfo throws NameNotFoundException, which it does for a
     * package that is not on the device; any other outcome returns true.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        try {

            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true

    }

    private fun getCategaryData() {
        val back = object : OnResultCallBack<List<Data>>() {
            override fun onSuccess(t: List<Data>) {
                // Clearing first means a repeated success replaces the category list rather than
                // appending to it.
                wencDatas.clear()
                wencDatas.addAll(t)
                // Each category adds one tab to rp_wenC and one indicator bar to ll_indicator, so
                // tabViews[i] and indicatorViews[i] always belong to wencDatas[i].
                wencDatas.forEach { detail ->

                    val tv = TextView(this@WenCActivity)
                    tv.setTextColor(resources.getColor(R.color.black))

                    // Width 0 with weight 1 splits the row equally, so with 4 categories each tab
                    // gets a quarter of it.
                    tv.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                    tv.text = detail.title
                    tv.gravity = Gravity.CENTER
                    tv.textSize = 17f

                    findViewById<LinearLayout>(R.id.rp_wenC).addView(tv)
                    tabViews.add(tv)

                    val view = View(this@WenCActivity)
                    view.setBackgroundColor(resources.getColor(R.color.cultural_text_select))

                    var llp = LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                    // Margins are raw pixels, so the bar is narrower than its slot by 160 px
                    // whatever the screen density.
                    llp.setMargins(80, 0, 80, 0)
                    view.layoutParams = llp
                    view.visibility = View.INVISIBLE
                    // checkAllfalse uses the tag to find the bar that belongs to a category
                    // without using its index.
                    view.tag = detail.class_id
                    findViewById<LinearLayout>(R.id.ll_indicator).addView(view)
                    indicatorViews.add(view)


                    tv.setOnClickListener {

                        // Tapping the tab that is already selected keeps the current fragment and
                        // skips reloading it.
                        if (detail.class_id == chooseClassId) {
                            return@setOnClickListener
                        }
                        // checkAllfalse resets every tab to black, so the tapped tab is recoloured
                        // only afterwards.
                        checkAllfalse(detail)
                        tv.setTextColor(resources.getColor(R.color.cultural_text_select))

                        chooseClassId = detail.class_id!!
                        val currentId = detail.class_id!!


                        // wencDatas.first returns the earliest entry with this class_id, which is
                        // the detail itself unless class_ids repeat.
                        loadRootFragment(R.id.container_WenC_Main,
                                CategoryCulturalFragment.newInstance(
                                        currentId,
                                        wencDatas.first { data -> data.class_id == detail.class_id },
                                        detail.type!!), false, true)

                    }
                }
                // Selects index 0 to match the fragment loaded below and the chooseClassId set
                // next.
                tabViews[0].setTextColor(resources.getColor(R.color.cultural_text_select))
                indicatorViews[0].visibility = View.VISIBLE
                chooseClassId = wencDatas[0].class_id!!
                val currentId = wencDatas[0].class_id!!


                // The first fragment shown is the first category, the one selected above
                loadRootFragment(R.id.container_WenC_Main,
                        CategoryCulturalFragment.newInstance(
                                currentId, wencDatas[0], wencDatas[0].type!!))

            }

            override fun onError(code: Int, errorMsg: String) {

                showErrorDialog(this@WenCActivity, errorMsg)
            }

        }
        HttpManager.getWenCategary(HttpSubscriber(back, lifecycle), apiToken)
    }

    /**
     * Sets every tab to black and shows only the indicator whose tag equals the category's
     * class_id. For example, clicking class_id 7 makes only the bar tagged 7 visible. Tab colours
     * are left for the caller to set.
     */
    private fun checkAllfalse(detail: Data) {
        tabViews.forEach {
            it.setTextColor(resources.getColor(R.color.black))
        }
        indicatorViews.forEach {
            if (detail.class_id == it.tag) {
                it.visibility = View.VISIBLE

            } else {
                it.visibility = View.INVISIBLE
            }
        }

    }

    private fun getBanner() {
        val back = object : OnResultCallBack<List<WenCBanner>>() {
            override fun onSuccess(t: List<WenCBanner>) {
                hideLoadingDialog()
                banners = t
                findViewById<Banner>(R.id.banner_wenC)
                        .setImages(t.map { ImageTool.getUrl(it.list_img, 1, 3) })
                        .setImageLoader(GlideImageLoader())
                        .start()
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@WenCActivity, errorMsg)
            }

        }

        // Unlike the category request, this request is sent without apiToken.
        HttpManager.getWenCBanner(HttpSubscriber(back, lifecycle))
    }

}
