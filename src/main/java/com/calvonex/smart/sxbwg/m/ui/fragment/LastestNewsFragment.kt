/*
 * Fetches a list of MessageBean from HttpManager.socialInfo and shows it in a vertical
 * RecyclerView with dividers. onActivityCreated sets up the list once, starts the first load and
 * makes retryTx run the same load again. Each load shows a loading dialog that both callbacks
 * hide. The retry row ll_ac_main is shown when offline before a request, or on a timeout or
 * unconnected error.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MessageAdapter
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.MessageBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class LastestNewsFragment : BaseFragment(){

    /**
     * Set only in onSuccess, so reading it before the first successful load throws.
     */
    lateinit var adapter: MessageAdapter

    companion object {
        fun newInstance(): LastestNewsFragment {
            val args = Bundle()
            val fragment = LastestNewsFragment()
            fragment.arguments = args
            return fragment
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Passing container with attachToRoot false applies the root's layout params and leaves
        // attaching to the fragment manager.
        return inflater.inflate(R.layout.fragment_lastest_news, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The divider is added here, not in loadEducationData, so retries do not stack extra
        // decorations.
        view!!.findViewById<RecyclerView>(R.id.rw_lastest).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rw_lastest).addItemDecoration(HorizontalDividerItemDecoration.Builder(requireActivity())
            .color(Color.parseColor("#12000000"))
            .sizeResId(R.dimen.divider_height)
            .build())

        loadEducationData()

        // Each tap opens another loading dialog and sends a new request.
        view!!.findViewById<TextView>(R.id.retryTx).setOnClickListener {
            loadEducationData()
        }
    }

    private fun loadEducationData(){
        // The row's visibility reflects connectivity before the request, but the request is still
        // sent when offline, so onError handles that case.
        if (isConnected()) {
            view!!.findViewById<LinearLayout>(R.id.ll_ac_main).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_ac_main).visibility = View.VISIBLE
        }

        showLoadingDialog(requireActivity())
        HttpManager.socialInfo(
            HttpSubscriber(
                object : OnResultCallBack<List<MessageBean>>() {
                    override fun onSuccess(t: List<MessageBean>) {
                        hideLoadingDialog()
                        // Each success builds a new adapter on the returned list and replaces any
                        // earlier one.
                        adapter=MessageAdapter(R.layout.item_zixun_layout,t)
                        view!!.findViewById<RecyclerView>(R.id.rw_lastest).adapter = adapter
                        if(t.isEmpty()){
                            adapter.setEmptyView(R.layout.layout_no_data)
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        hideLoadingDialog()
                        // Other error codes only show the dialog and leave the row as
                        // loadEducationData set it.
                        if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                            view!!.findViewById<LinearLayout>(R.id.ll_ac_main).visibility = View.VISIBLE
                        }
                        // Both callbacks use view!! and requireActivity(), which throw if the view
                        // is gone or the fragment is detached when the reply arrives.
                        showErrorDialog(requireActivity(), errorMsg)
                    }
                },
                lifecycle
            )
        )
    }
}
