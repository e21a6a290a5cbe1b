/*
 * Fetches the list for one class and sub class pair and shows it in a vertical list. The loading
 * dialog opens in onViewCreated, and both request callbacks close it. On success, mList is
 * refilled and a new adapter is built with an empty view when there are no items and a footer
 * added in every case. A tap on a row opens WenCDetailActivity with that row's wenchuang_id.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.CulturalAdapter
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.bean.WenCSubData
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.WenCDetailActivity

import kotlinx.android.synthetic.main.fragment_wen_csub.view.*
import org.jetbrains.anko.startActivity

class CulturalFragment : BaseFragment() {
    /**
     * Holds the latest result, and the click listener indexes it by adapter position.
     */
    var mList: MutableList<WenCSubData> = mutableListOf()
    /**
     * Set only inside onSuccess, so it stays unassigned until the first request succeeds.
     */
    lateinit var adapter: CulturalAdapter

    companion object {
        fun newInstance(classId: Int, subClassId: Int) =
                CulturalFragment().apply {
                    arguments = Bundle().apply {
                        putInt("classId", classId)
                        // The key "suBclassId" has to match the read in onViewCreated letter for
                        // letter.
                        putInt("suBclassId", subClassId)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wen_csub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mLayoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        requireView().rw_sub.layoutManager = mLayoutManager
        showLoadingDialog(requireActivity())
        arguments?.let {
            // Both ids are sent as strings, e.g. classId 3 and sub class 7 become "3" and "7".
            loadData(it.getInt("classId").toString(), it.getInt("suBclassId").toString())
        }
    }


    private fun loadData(first_class: String, second_class: String) {

        HttpManager.getWenCList(HttpSubscriber(object : OnResultCallBack<List<WenCSubData>>() {
            override fun onSuccess(t: List<WenCSubData>) {
                hideLoadingDialog()
                // Clearing before addAll leaves mList holding only this response, so click
                // positions match the rows shown.
                mList.clear()
                mList.addAll(t)
                // A fresh adapter is made on each success, so the footer and click listener are
                // attached to it anew.
                adapter = CulturalAdapter(R.layout.item_rv_cultural, mList)
                // view? skips the assignment when the view is gone, where requireView would throw.
                view?.findViewById<RecyclerView>(R.id.rw_sub)?.adapter = adapter
                if (t.isEmpty()) {
                    adapter.setEmptyView(R.layout.layout_no_data)
                }
                // A null parent is passed, and the footer is added even when the empty view is
                // shown.
                val footerView = LayoutInflater.from(requireActivity()).inflate(R.layout.footerview_rv_cultural, null)
                adapter.addFooterView(footerView)
                adapter.setOnItemClickListener { _, _, position ->
                    requireActivity().startActivity<WenCDetailActivity>(WenCDetailActivity.ID to mList[position].wenchuang_id!!.toString())
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // The server's message is shown as is in the error dialog.
                showErrorDialog(requireActivity(), errorMsg)
            }
        }, lifecycle), apiToken, first_class, second_class)

    }
}
