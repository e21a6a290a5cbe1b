/*
 * Shows a list of JoinUs.HomeBean entries in the rvActRmd RecyclerView: onCreateView only inflates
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

class HomeOfVolunteerFragment : BaseFragment(){

    companion object {
        fun newInstance(): HomeOfVolunteerFragment = HomeOfVolunteerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the root view's XML layout params are not applied at inflation.
        return inflater.inflate(R.layout.fragment_home_of_volunteer, null)
    }

    fun initRv(data: MutableList<JoinUs.HomeBean>){
        // view!! throws if initRv is called before onCreateView or after the view is destroyed,
        // and each call builds a new adapter.
        view!!.findViewById<RecyclerView>(R.id.rvActRmd).run {
            layoutManager = LinearLayoutManager(requireActivity())
            isNestedScrollingEnabled = false
            adapter = VolunteerHomeAdapter(R.layout.item_volunteer_home, data)
        }
    }
}
