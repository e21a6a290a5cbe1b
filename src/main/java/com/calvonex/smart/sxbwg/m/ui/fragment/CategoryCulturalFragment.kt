/*
 * Shows one category whose Data and class id come in through the arguments. If that Data has no
 * sub classes, the list is hidden and a NullFragment fills container_WenC_sub. Otherwise a
 * CulturalFragment for the first sub class is loaded into that container. A tap on a different row
 * of the sub class list loads that row's sub class in its place, and lastPosition tracks which sub
 * class is showing.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.CategaryWenCAdapter
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.bean.Data
import com.calvonex.smart.sxbwg.m.bean.SubClasse
import com.calvonex.smart.sxbwg.m.listener.RvListener

import kotlinx.android.synthetic.main.fragment_category_wen_c.view.*

class CategoryCulturalFragment : BaseFragment() {
    // Assigned only in the non-empty branch, and the click listener reads it back to move the
    // checked mark.
    lateinit var adapter: CategaryWenCAdapter
    var classId = 1
    // Starts at 0 to match the first sub class, which is loaded before any tap, so a tap on row 0
    // at first does nothing.
    var lastPosition = 0
    lateinit var wencData: Data
    // Only the value 1 makes the sub class list visible; any other value hides it while the first
    // sub class still loads.
    var visitType = 0

    companion object {
        /**
         * wencData is stored as Serializable, so Data must implement it; these keys are read back
         * in onViewCreated.
         */
        fun newInstance(classId: Int, wencData: Data, type: Int) =
            CategoryCulturalFragment().apply {
                arguments = Bundle().apply {
                    putInt("classId", classId)
                    putInt("type", type)
                    putSerializable("wencData", wencData)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category_wen_c, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must exist, since wencData is lateinit and is used right after this block.
        arguments?.let {
            classId = it.getInt("classId")
            visitType = it.getInt("type")
            wencData = it.getSerializable("wencData") as Data
        }
        requireView().rw_wenC_categary.layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        // sub_classes must be non-null here and below, or the !! throws.
        if (wencData.sub_classes!!.isEmpty()) { // 如果没有二级分类
            requireView().rw_wenC_categary.visibility = View.GONE
            // 加载空白fragment
            loadRootFragment(R.id.container_WenC_sub, NullFragment.newInstance())

        } else {
            requireView().rw_wenC_categary.visibility = if (visitType == 1) View.VISIBLE else View.GONE
            // Loads the entry at index 0 up front, which is why lastPosition starts at 0.
            loadRootFragment(R.id.container_WenC_sub, CulturalFragment.newInstance(classId, wencData.sub_classes!![0]!!.class_id!!), false, true)
            // The adapter gets the same list object, so position in the click listener indexes
            // wencData.sub_classes directly.
            adapter = CategaryWenCAdapter(requireActivity(), wencData.sub_classes as MutableList<SubClasse>, RvListener { _, position ->
                if (lastPosition != position) {
                    // Example: after a tap on row 2, lastPosition is 2 and sub_classes[2] loads,
                    // and a second tap on row 2 is ignored.
                    lastPosition = position
                    adapter.setCheckedPosition(lastPosition)
                    loadRootFragment(
                        R.id.container_WenC_sub,
                        CulturalFragment.newInstance(classId, wencData.sub_classes!![position]!!.class_id!!),
                        false,
                        true
                    )
                }
            })
            requireView().rw_wenC_categary.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }
}
