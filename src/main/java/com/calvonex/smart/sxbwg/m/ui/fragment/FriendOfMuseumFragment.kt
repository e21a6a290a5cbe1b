/*
 * Shows a list of JoinUs.HomeBean entries in a vertical RecyclerView: onCreateView only inflates
 * the layout, and the list is filled when a caller passes data to initRv, so that call must come
 * after the view exists.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.VolunteerHomeAdapter
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.bean.JoinUs

class FriendOfMuseumFragment : BaseFragment(){

    companion object {
        fun newInstance(): FriendOfMuseumFragment = FriendOfMuseumFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the root view's XML layout params are not applied at inflation.
        return inflater.inflate(R.layout.fragment_friend_of_museum, null)
    }

    fun initRv(data: MutableList<JoinUs.HomeBean>){
        // view!! throws if initRv runs before onCreateView or after the view is destroyed, and
        // each call replaces the adapter.
        view!!.findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(requireActivity())
            // Scrolling is left to an enclosing scroll container.
            isNestedScrollingEnabled = false
            adapter = VolunteerHomeAdapter(R.layout.item_volunteer_home, data)
        }
    }
}
