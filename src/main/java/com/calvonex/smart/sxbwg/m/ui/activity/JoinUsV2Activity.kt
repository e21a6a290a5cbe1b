/*
 * Shows a three-tab page under a banner, where a view pager pairs each fragment with a tab title
 * by position. onCreate first swaps in any fragments the fragment manager restored, then builds
 * the layout, links the pager to the tab layout and sends one request. The response fills the
 * banner and gives each fragment its own part. The fragments list is shared state: the adapter
 * serves pages from it and the success callback casts its entries by index, so both depend on one
 * fixed order.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.JoinUs
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.fragment.FriendOfMuseumFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.HomeOfVolunteerFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.ShowOfVolunteerFragment
import com.calvonex.smart.sxbwg.m.utils.GlideImageLoader
import com.calvonex.smart.sxbwg.m.utils.TabTool
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_join_us_v2.*
import me.yokeyword.fragmentation.SupportFragment

class JoinUsV2Activity : BaseActivity() {
    /**
     * Kept in step with fragments, because getPageTitle(i) must name fragments[i], so the two
     * lists need the same length and order.
     */
    val titleList = mutableListOf("志愿者之家", "志愿者展示", "博物馆之友")
    /**
     * Order is fixed: getData casts index 0, 1 and 2 to these three types, so reordering entries
     * here breaks those casts.
     */
    val fragments: MutableList<BaseFragment> = mutableListOf(
            HomeOfVolunteerFragment.newInstance(),
            ShowOfVolunteerFragment.newInstance(),
            FriendOfMuseumFragment.newInstance()
    )

    lateinit var adapter: FragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the pager shows the restored pages, so they take the place of new ones.
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { f ->
            val i = fragments.indexOfFirst { it.javaClass == f.javaClass }
            if (i >= 0) fragments[i] = f
        }
        setContentView(R.layout.activity_join_us_v2)
        titleTx.text = "加入我们"

        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        backBtn.setOnClickListener {
            finish()
        }
        initListener()
        getData()

        // Posted so the indicator is set after the current onCreate pass, once the tab layout has
        // been added and can be laid out.
        tblChange.post {
            TabTool.setIndicator(tblChange, 20, 20)
        }
    }

    private fun initListener() {

        adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): SupportFragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }
        }
        viewPager.adapter = adapter
        // With three pages, a limit of two keeps every other page within range from any position,
        // so no page is torn down while another tab is shown.
        viewPager.offscreenPageLimit = 2
        tblChange.setupWithViewPager(viewPager)
    }



    private fun getData() {
        // Connectivity only chooses which layout is visible; the request below is sent either way.
        if (isConnected()) {
            container.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            container.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }

        showLoadingDialog(this)
        HttpManager.joinUs(HttpSubscriber(object : OnResultCallBack<JoinUs>() {
            override fun onSuccess(t: JoinUs) {
                hideLoadingDialog()
                // Each banner path gets the image base prefix, so a path "a.jpg" becomes
                // BASE_URL_ORIGIN_IMG + "a.jpg".
                banner_up.setImages(t.banner.map { BASE_URL_ORIGIN_IMG + it }).setImageLoader(GlideImageLoader()).start()


                fragments.forEach {
                    Log.e("MyTest", it.isAdded.toString())
                }


                (fragments[0] as HomeOfVolunteerFragment).initRv(t.joinUsPage.home.toMutableList())
                (fragments[1] as ShowOfVolunteerFragment).initRv(mutableListOf(t.joinUsPage.show))
                (fragments[2] as FriendOfMuseumFragment).initRv(t.joinUsPage.freind.toMutableList())
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@JoinUsV2Activity, errorMsg)
            }

        }, lifecycle))
    }
}
