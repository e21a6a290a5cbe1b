/*
 * Shows the signed-in user's collection in a two-column grid, split by two tabs into exhibits and
 * exhibition rooms. getData fetches one UserCollect and caches it in userCollect. The tab listener
 * and the fetch callback each clear mList and refill it from that cache for the active tab, then
 * hand it to the adapter. isExhibit records the active tab. It decides which part of the response
 * fills mList and which detail screen a tap opens. Room entries are converted into Collect
 * objects, so one adapter and item layout serve both tabs.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.tabs.TabLayout
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.CollectionAdapter
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.Collect
import com.calvonex.smart.sxbwg.m.bean.UserCollect
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.TabTool
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_collection.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CollectionActivity : AppCompatActivity() {

    lateinit var adapter: CollectionAdapter
    lateinit var userCollect: UserCollect
    /**
     * The same list instance is given to the adapter. The click listener indexes it by position,
     * so it must always hold exactly the entries on screen.
     */
    var mList = mutableListOf<Collect>()
    /**
     * True while the first tab is active. The tab listener sets it; the click listener and
     * onSuccess read it.
     */
    var isExhibit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        backBtn.setOnClickListener {
            finish()
        }
        titleTx.text = "我的收藏"
        initView()
        rv.layoutManager = GridLayoutManager(this, 2)
        adapter = CollectionAdapter(R.layout.item_collection, mList)
        rv.adapter = adapter
        // On the rooms tab, mList holds the Collect objects built from exhibit_room data, so the
        // id and title passed on come from that conversion.
        adapter.setOnItemClickListener { _, _, position ->
            if (isExhibit) {
                startActivity<ColletDetailActivity>("bean" to mList[position])
            } else {
                startActivity<ExhibitionDetailActivity>(ExhibitionDetailActivity.ID to mList[position].exhibit_id.toString(), ExhibitionDetailActivity.TITLE to mList[position].title)
            }
        }

        // Posting defers the indicator adjustment until the TabLayout has been laid out and its
        // tab views have sizes.
        tbl_collect.post {
            TabTool.setIndicator(tbl_collect, 70, 70)
        }
        retryTx.setOnClickListener {
            getData()
        }

        // Initial load; the retry button calls the same method after a connection failure.
        getData()
    }

    /**
     * The listener is registered after both tabs are added, so the automatic selection of the
     * first added tab never reaches it. The default isExhibit = true matches that tab.
     */
    private fun initView() {

        tbl_collect.addTab(tbl_collect.newTab().setText("展品").setTag("展品"))
        tbl_collect.addTab(tbl_collect.newTab().setText("展厅"))
        // Child 0 of a TabLayout is the strip holding the tab views, so dividers set here appear
        // between the two tabs.
        val linearLayout: LinearLayout = tbl_collect.getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        linearLayout.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.tab_divider_vertical)
        linearLayout.dividerPadding = 40
        tbl_collect.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {//选中了tab的逻辑
                when {
                    tab?.position == 0 -> {
                        isExhibit = true
                        mList.clear()
                        // The isInitialized check covers a tab switch before the first response
                        // arrives. Reading the lateinit field then would throw. The empty state is
                        // shown instead.
                        if (::userCollect.isInitialized && !userCollect.exhibit.isEmpty()) {
                            rv.visibility = View.VISIBLE
                            noDataLayout.visibility = View.GONE
                            mList.addAll(userCollect.exhibit)
                            adapter.setList(mList)
                        } else {
                            rv.visibility = View.GONE
                            noDataLayout.visibility = View.VISIBLE
                            tv_empty_data.text = "还没有收藏的展品哦~"
                        }
                    }
                    1 == tab?.position -> {
                        isExhibit = false
                        mList.clear()
                        if (::userCollect.isInitialized && !userCollect.exhibit_room.isEmpty()) {
                            rv.visibility = View.VISIBLE
                            noDataLayout.visibility = View.GONE
                            // Each room is mapped to a Collect holding its room id, list image and
                            // title, so the grid adapter can show it like an exhibit.
                            userCollect.exhibit_room.forEach { it ->
                                mList.add(Collect(it.exhibit_room_id, it.list_img, it.title))
                            }
                            adapter.setList(mList)
                        } else {
                            rv.visibility = View.GONE
                            noDataLayout.visibility = View.VISIBLE
                            tv_empty_data.text = "还没有收藏的展厅哦~"
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {//再次选中tab的逻辑
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {//未选中tab的逻辑
            }
        })
    }

    /**
     * Chooses the list or the error layout from connectivity, then requests the collection. The
     * result is applied through the callback below.
     */
    private fun getData() {
        if (isConnected()) {
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }
        val onResultCallBack = object : OnResultCallBack<UserCollect>() {
            override fun onSuccess(t: UserCollect) {
                mList.clear()
                // The full response is cached so later tab switches can rebuild mList without
                // another request.
                userCollect = t
                if (isExhibit) {
                    mList.addAll(t.exhibit)
                } else {
                    t.exhibit_room.forEach { it ->
                        mList.add(Collect(it.exhibit_room_id, it.list_img, it.title))
                    }
                }
                // Example: on the exhibits tab with t.exhibit empty, mList.size is 0. The grid
                // hides and the exhibit empty-state message shows, even if rooms exist.
                if (mList.size > 0) {
                    rv.visibility = View.VISIBLE
                    noDataLayout.visibility = View.GONE
                    adapter.setList(mList)
                } else {
                    rv.visibility = View.GONE
                    noDataLayout.visibility = View.VISIBLE
                    tv_empty_data.text = if (isExhibit) "还没有收藏的展品哦~" else "还没有收藏的展厅哦~"
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

        }
        // The activity lifecycle goes to HttpSubscriber together with the callback, and apiToken
        // is sent with the request.
        HttpManager.collectList(HttpSubscriber(onResultCallBack, lifecycle), apiToken)
    }
}
