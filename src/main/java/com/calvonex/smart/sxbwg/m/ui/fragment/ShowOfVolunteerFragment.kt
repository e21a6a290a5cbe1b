/*
 * Hosts a volunteer list in a RecyclerView. The fragment only inflates the layout, and a caller
 * hands it the rows through initRv once the view exists.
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

class ShowOfVolunteerFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_show_of_volunteer, null)
    }

    /**
     * Must run after onCreateView, since requireView throws before that. Each call replaces the
     * layout manager and adapter, so the latest list wins.
     */
    public fun initRv(data: MutableList<JoinUs.HomeBean>) {
        requireView().findViewById<RecyclerView>(R.id.rvActRmd).layoutManager = LinearLayoutManager(requireActivity())
        // With nested scrolling off, an enclosing scrolling container moves the list as one piece.
        requireView().findViewById<RecyclerView>(R.id.rvActRmd).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvActRmd).adapter = VolunteerHomeAdapter(R.layout.item_volunteer_home, data)
    }

    companion object {
        fun newInstance(): ShowOfVolunteerFragment {
            return ShowOfVolunteerFragment()
        }
    }
}
