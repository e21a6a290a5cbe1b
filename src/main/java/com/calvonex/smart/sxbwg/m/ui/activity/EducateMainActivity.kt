/*
 * Hosts three content pages in a swipeable pager with matching tabs and a fixed title. onCreate
 * sets up the header, then builds a FragmentPagerAdapter over the fragments list. It then links
 * the tab layout to the pager, which labels each tab from titleList.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.LastestNewsFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.NewsPastFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.OnLineMuseumFragment
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_educate_main.*

class EducateMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_educate_main)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)

        initView()

        adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // titleList and fragments are parallel lists: position 0 pairs the first title
                // with LastestNewsFragment, so both must keep the same order and size.
                return titleList[position]
            }

        }
        pager_new.adapter = adapter
        tablayout_new.setupWithViewPager(pager_new)


    }

    lateinit var adapter: FragmentPagerAdapter
    val titleList :MutableList<String> = mutableListOf("最新展览","往期回顾","网上博物馆")
    // Property initializers run when the activity is constructed, before onCreate, so this list is
    // already filled when the adapter reads it.
    val fragments: MutableList<BaseFragment> = mutableListOf(LastestNewsFragment.newInstance(),
           NewsPastFragment.newInstance(), OnLineMuseumFragment.newInstance())


    private fun initView() {
        backBtn.setOnClickListener { finish() }
        titleTx.text = "展讯"

    }


}
