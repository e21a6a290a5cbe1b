/*
 * Shows one exhibit's graph page, keyed by the CID string extra. onCreate loads a header image
 * through Glide and requests the abstract text. Only after that request returns a non-null body
 * does getRelevantExhibit fetch recommendations into a horizontal list. Both network callbacks
 * hand every view change to runOnUiThread. A scroll listener uses the shared isShow flag to swap
 * between a transparent header and a solid title bar.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.calvonex.frame.hdtools.DisplayUtils
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ExhibitDetailRelativeExhibitAdapter
import com.calvonex.smart.sxbwg.m.base.URL_GRAPH
import com.calvonex.smart.sxbwg.m.base.BASE_URL_TUPU
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.RecommendExhibitBean
import com.calvonex.smart.sxbwg.m.repository.remote.OkHttpTool
import com.calvonex.smart.sxbwg.m.utils.log
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_player_tupu.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.net.URLEncoder

class PlayerTuPuActivity : BaseActivity() {
    /**
     * Intent extra keys. Callers pass the exhibit name, CID and user id as strings.
     */
    companion object {
        val NAME = "PlayerTuPuActivity.NAME"
        val CID = "PlayerTuPuActivity.CID"
        val USER = "PlayerTuPuActivity.USER"
    }

    /**
     * Read from the intent on first access, which happens in onCreate or later. The value is null
     * when the extra was not supplied.
     */
    private val exhibitName by lazy { intent.getStringExtra(NAME) }
    private val cid by lazy { intent.getStringExtra(CID) }
    private val user by lazy { intent.getStringExtra(USER) }

    /**
     * True while the transparent header state is shown. It makes the scroll listener change views
     * and the status bar only when the state actually flips, not on every scroll event.
     */
    private var isShow = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_tupu)
        StatusBarUtil.setTransparentForImageView(this, top)
        // Without a CID, neither the image nor the abstract nor the recommendations are requested,
        // and the page shows only the name.
        if (cid != null) {
            getPicture(cid!!)
            loadExhibitInfo(cid!!)
        }
        initView()
    }

    private fun initView() {
        titleTx.text = exhibitName
        name.text = exhibitName

        backBtn.setOnClickListener {
            finish()
        }
        backBtn1.setOnClickListener {
            finish()
        }
        clPlayerMap.setOnClickListener {
            startActivity<WebActivity>(
                WebActivity.URL to log( "$BASE_URL_TUPU" + "relation/atalas/single?name=" + URLEncoder.encode(cid
                        ?: exhibitName, "UTF-8"), "----------------"),
                WebActivity.TITLE to "文物图谱"
            )
        }
        clPlayerTalk.setOnClickListener {
            startActivity<TalkActivity>()
        }
        // location[1] is the name view's top on screen. The threshold is 80dp minus the view's
        // height. For example, at density 3 with a 60px view, the threshold is 240 − 60 = 180px,
        // so the solid bar appears once the name's top moves above 180px.
        name.viewTreeObserver.addOnScrollChangedListener {
            val location = intArrayOf(0, 0)
            name.getLocationOnScreen(location)
            if (location[1] < DisplayUtils.dp2px(this, 80f) - name.measuredHeight) {
                if (isShow) {
                    isShow = false
                    include.visibility = View.VISIBLE
                    backBtn1.visibility = View.GONE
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

    private fun loadExhibitInfo(cid: String) {
        OkHttpTool.httpGet("$URL_GRAPH/abstract?name=" + cid, emptyMap()) { success, _, body, error ->
            if (success) {
                if (body != null) {
                    log(body, "------loadExhibitInfo-----")
                    // A lenient Gson parses the body as a JSON string, which yields the plain
                    // abstract text.
                    val gson = GsonBuilder().setLenient().create()
                    val type = object : TypeToken<String>() {}.type
                    val abstractText: String = gson.fromJson(body, type)
                    log(abstractText, "picBean")
                    // This is the only place recommendations are requested, so an abstract failure
                    // leaves clExhibitRecommend as the layout defines it.
                    getRelevantExhibit(cid)
                    runOnUiThread {
                        attributeTx1.text = abstractText
                    }
                }
            } else {
                runOnUiThread {
                    // The toast shows the response body first, then the error message, then a
                    // fixed fallback text.
                    toast(body ?: error?.message ?: "网络错误，请稍后再试")
                }
            }
        }
    }

    //加载缩略图
    private fun getPicture(name: String) {
        Glide.with(this)
            .load("$URL_GRAPH/getimg?name=" + name)
            .into(banner)
    }

    override fun onResume() {
        super.onResume()
        // Dismisses any loading dialog kept by BaseActivity each time the page returns to the
        // foreground.
        hideLoadingDialog()
    }

    //获取推荐文物
    private fun getRelevantExhibit(name: String) {
        val url = "$URL_GRAPH/getrelevantuser?name=" + name + "&user={$user}"
        // The string returned by log is the URL that is actually requested.
        val realUrl = log(url, "文物图谱 推荐文物(三方)")
        OkHttpTool.httpGet(realUrl, emptyMap()) { success, _, body, _ ->
            if (success) {
                if (body != null) {
                    log(body, "------getRelevantExhibit-----")
                    val gson = GsonBuilder().setLenient().create()
                    val typeToken = object : TypeToken<List<RecommendExhibitBean>>() {}
                    val exhibits: List<RecommendExhibitBean> = gson.fromJson(body, typeToken.type)
                    runOnUiThread {
                        // An empty list hides the whole section instead of showing an empty row.
                        if (exhibits.isEmpty()) {
                            clExhibitRecommend.visibility = View.GONE
                        } else {
                            clExhibitRecommend.visibility = View.VISIBLE
                            //设置推荐文物
                            zhanpinRv.layoutManager =
                                LinearLayoutManager(
                                    this@PlayerTuPuActivity,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                            // A new layout manager and adapter are installed on every successful
                            // response.
                            val mAdapter =
                                ExhibitDetailRelativeExhibitAdapter(R.layout.layout_exhibit_detail_relativeexhibit_item)
                            zhanpinRv.adapter = mAdapter
                            mAdapter.setNewInstance(exhibits.toMutableList())
                            // position indexes the adapter's own data, which is the mutable copy
                            // passed to setNewInstance.
                            mAdapter.setOnItemClickListener { _, _, position ->
                                startActivity<PlayerActivity>(PlayerActivity.CID to mAdapter.data[position].cid)
                            }
                        }
                    }
                }
            } else {
                // A failed request hides the section without showing any message.
                runOnUiThread {
                    clExhibitRecommend.visibility = View.GONE
                }
            }
        }
    }
}
