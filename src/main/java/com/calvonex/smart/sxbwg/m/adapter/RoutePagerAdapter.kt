/*
 * Supplies the route tabs' pages from a list of RecommendRouteTitle. Each entry becomes one page
 * labelled with its road_name, and the page count is the list size. Fragments are created lazily
 * in getItem and cached in an array, so each slot is built once per adapter.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteTitle
import com.calvonex.smart.sxbwg.m.ui.fragment.RecommendRouteFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.RecommendRouteQuestionFragment

class RoutePagerAdapter(fm: FragmentManager, context: Context
, datas:List<RecommendRouteTitle>
) : FragmentPagerAdapter(fm) {
    /**
     * Its length is fixed from the constructor list's size.
     */
    private var fragments
            : Array<Fragment?>



    /**
     * Replacing datas changes the count and titles but neither resizes nor clears the fragments
     * cache.
     */
    var datas = datas

    init {
        fragments= arrayOfNulls(datas.size)
    }

    override fun getItem(position: Int): Fragment {
        // A filled slot keeps its fragment. An empty slot whose road_id is not 999 gets a route
        // fragment; the other empty slots get a question fragment.
        fragments[position] = fragments[position] ?: when{
            datas[position].road_id != 999->{
                // Passes the road_id, the page position and both descriptions to the new fragment.
                RecommendRouteFragment.newInstance(datas[position].road_id,position,datas[position].desc,datas[position].desc_2)
            }else ->{
                RecommendRouteQuestionFragment.newInstance(datas[position].road_id,position,datas[position].desc,datas[position].desc_2)
            }
        }
        // The slot was filled just above, so the non-null assertion holds.
        return fragments[position]!!
    }

    override fun getCount()  = datas.size

    override fun getPageTitle(position: Int): String? {
        return datas[position].road_name
    }
}
