/*
 * Shows the detail screen for one exhibition, identified by the ID extra in the launch intent, and
 * lets a logged-in user like and collect it. onCreate wires the views and requests the detail
 * data, which fills the banner, text, panorama button and recommended list. onResume separately
 * fetches the like and collect flags each time the screen becomes visible. Every request goes
 * through HttpManager with an HttpSubscriber bound to the activity lifecycle, and its success
 * callback maps a flag equal to "1" to the starred icon.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ExhibitionDetailAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.CollectGive
import com.calvonex.smart.sxbwg.m.bean.CollectionP
import com.calvonex.smart.sxbwg.m.bean.ExhibitionDetail
import com.calvonex.smart.sxbwg.m.bean.GiveThumbs
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.GlideImageLoader
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_exhibition_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ExhibitionDetailActivity : BaseActivity() {

    companion object {

        /**
         * Intent extra key for the title, which initView renders as HTML.
         */
        val TITLE = "ExhibitionDetailActivity.TITLE"

        /**
         * Intent extra key for the exhibition ID. Every request and the "more" link read it with
         * !!, so a launch without this extra throws on the first request.
         */
        val ID = "ExhibitionDetailActivity.ID"

    }

    /**
     * Read once, on first access; null if the extra is absent.
     */
    private val exhibitionID by lazy {
        intent.getStringExtra(ID)
    }

    private val mAdapter by lazy {
        ExhibitionDetailAdapter(R.layout.layout_exhibition_detail_item)
    }

    /**
     * Panorama URL from the latest detail response, empty until it arrives. The panorama click
     * listener reads this field at click time.
     */
    private var url360 = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibition_detail)

        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)

        // Runs before the request so the list already has its layout manager and adapter when the
        // data arrives.
        initView()

        loadExhibitionDetail()

        // Login is checked at tap time, so a user who logs in and returns can tap again without
        // reopening the screen.
        tvActivityThumbs.setOnClickListener {
            if (isLogin()) {
                giveThumbs()
            } else {
                startActivity<LoginActivity>()
            }
        }

        tvActivityCollect.setOnClickListener {
            if (isLogin()) {
                collection()
            } else {
                startActivity<LoginActivity>()
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Refreshing here rather than in onCreate also re-reads the flags after returning from
        // LoginActivity.
        loadState()

    }

    private fun loadState() {
        // Errors are ignored, so the icons keep whatever they showed before.
        HttpManager.giveCollect(HttpSubscriber(object : OnResultCallBack<CollectGive>() {
            override fun onSuccess(data: CollectGive) {
                //点赞
                tvActivityThumbs.setCompoundDrawablesWithIntrinsicBounds(
                        if (data.is_liked == "1") {
                            resources.getDrawable(R.mipmap.ic_like_star)
                        } else {
                            resources.getDrawable(R.mipmap.ic_like_unstar)
                        }
                        , null, null, null
                )
                //收藏
                tvActivityCollect.setCompoundDrawablesWithIntrinsicBounds(
                        if (data.is_collected == "1") {
                            resources.getDrawable(R.mipmap.ic_collect_star)
                        } else {
                            resources.getDrawable(R.mipmap.ic_collect_unstar)
                        }
                        , null, null, null
                )
            }

            override fun onError(code: Int, msg: String) {
            }

        }, lifecycle), exhibitionID!!)
    }


    /**
     * The reply carries the resulting like flag, and that flag alone picks the icon.
     */
    private fun giveThumbs() {
        // Both callbacks hide this dialog, so it closes on success and on failure.
        showLoadingDialog(this)
        HttpManager.giveThumbs(HttpSubscriber(object : OnResultCallBack<GiveThumbs>() {
            override fun onSuccess(data: GiveThumbs) {
                hideLoadingDialog()
                tvActivityThumbs.setCompoundDrawablesWithIntrinsicBounds(
                        if (data.is_liked == "1") {
                            resources.getDrawable(R.mipmap.ic_like_star)
                        } else {
                            resources.getDrawable(R.mipmap.ic_like_unstar)
                        }
                        , null, null, null
                )
            }

            override fun onError(code: Int, msg: String) {
                hideLoadingDialog()
                toast(msg)
            }

        }, lifecycle), exhibitionID!!)
    }


    /**
     * Same flow as giveThumbs, but for the collect flag and icon.
     */
    private fun collection() {
        showLoadingDialog(this)
        HttpManager.collectionP(HttpSubscriber(object : OnResultCallBack<CollectionP>() {
            override fun onSuccess(data: CollectionP) {
                hideLoadingDialog()
                tvActivityCollect.setCompoundDrawablesWithIntrinsicBounds(
                        if (data.is_collected == "1") {
                            resources.getDrawable(R.mipmap.ic_collect_star)
                        } else {
                            resources.getDrawable(R.mipmap.ic_collect_unstar)
                        }
                        , null, null, null
                )
            }

            override fun onError(code: Int, msg: String) {
                hideLoadingDialog()
                toast(msg)
            }

        }, lifecycle), exhibitionID!!)
    }

    private fun initView() {
        // The title is selected so that a marquee-ellipsized TextView can scroll it.
        titleTx.text = Html.fromHtml(intent.getStringExtra(TITLE))
        titleTx.isSelected = true
        backBtn.setOnClickListener {
            finish()
        }
        // Recommended exhibits scroll sideways, in normal (not reversed) order.
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = mAdapter
        moreTx.setOnClickListener {
            // Passes the plain text of the rendered title, not the raw HTML extra, along with the
            // same exhibition ID.
            startActivity<ExhibitListActivity>(ExhibitListActivity.TITLE to titleTx.text.toString(), ExhibitListActivity.ID to exhibitionID!!)
        }
    }

    private fun loadExhibitionDetail() {
        showLoadingDialog(this)
        HttpManager.loadExhibitionDetail(HttpSubscriber(object : OnResultCallBack<ExhibitionDetail>() {
            override fun onSuccess(data: ExhibitionDetail) {
                hideLoadingDialog()

                // Banner images come from data.img and are loaded through GlideImageLoader.
                banner_exhibition.setImages(data.img).setImageLoader(GlideImageLoader()).start()

                url360 = data.quanjing
                //全景按钮
                if (data.quanjing.isBlank()) {
                    tvActivity2.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.ic_360_left_grey), null, null, null)
                    tvActivity2.isClickable = false
                } else {
                    tvActivity2.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.ic_360_left), null, null, null)
                    tvActivity2.setOnClickListener {
                        // Uses the url360 field, which holds the value stored just above.
                        startActivity<WebActivity>(WebActivity.URL to url360, WebActivity.TITLE to "示例场馆全景")
                    }
                }


                tvExhibitionTitle.text = data.title
                tvExhibitionContent.text = Html.fromHtml(data.desc)
                // With no recommended exhibits, the list and the "more" row are both hidden
                // instead of showing an empty strip.
                if (!data.recommand_exhibits.isEmpty()) {
                    recyclerView.visibility = View.VISIBLE
                    rlMore.visibility = View.VISIBLE
                    // Replaces the adapter's data with a mutable copy of the response list.
                    mAdapter.setNewInstance(data.recommand_exhibits.toMutableList())
                } else {
                    recyclerView.visibility = View.GONE
                    rlMore.visibility = View.GONE
                }
            }

            override fun onError(code: Int, msg: String) {
                hideLoadingDialog()
                // A failed detail load shows a dialog instead of the toast that the like and
                // collect requests use.
                showErrorDialog(this@ExhibitionDetailActivity, msg)
            }

        }, lifecycle), exhibitionID!!)
    }

    /**
     * Back always closes this screen directly.
     */
    override fun onBackPressedSupport() {
        finish()
    }

}
