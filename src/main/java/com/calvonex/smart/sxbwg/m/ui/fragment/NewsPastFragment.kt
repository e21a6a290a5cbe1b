/*
 * Shows a paged list of past news items. Setup wires a vertical list, a pull-to-refresh layout and
 * a retry text, and each of them calls getMoreNews with a page number. currentPage is the shared
 * state: the first load, refresh and retry set it to 1, load-more increments it, and a failed
 * later page rolls it back. getMoreNews toggles the offline banner and sends the request through
 * HttpManager. The callback then replaces the list for page 1 or appends to it for later pages.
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
import com.calvonex.smart.sxbwg.m.adapter.NewsExhibitAdapter
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.NewsPastBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class NewsPastFragment : BaseFragment() {

    /**
     * 当前页数
     */
    var currentPage = 1
    /**
     * Assigned in onActivityCreated. The network callbacks read it directly, so no request may be
     * sent before this assignment.
     */
    lateinit var  adapter : NewsExhibitAdapter;


    companion object {
        /**
         * The arguments bundle stays empty, and nothing in this class reads it.
         */
        fun newInstance(): NewsPastFragment {
            val args = Bundle()
            val fragment = NewsPastFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_news,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            val layoutManager =  LinearLayoutManager(requireActivity(),LinearLayoutManager.VERTICAL,false);
            requireView().findViewById<RecyclerView>(R.id.rw_news).setLayoutManager(layoutManager);
            // Every row gets the same thin horizontal divider, sized from a dimension resource.
            requireView().findViewById<RecyclerView>(R.id.rw_news).addItemDecoration(HorizontalDividerItemDecoration.Builder(requireActivity()).color(Color.parseColor("#12000000")).sizeResId(R.dimen.divider_height).build());
            adapter  = NewsExhibitAdapter(R.layout.item_recall_layout, mutableListOf());
            requireView().findViewById<RecyclerView>(R.id.rw_news).adapter = adapter
            // The first page is requested only after the adapter is attached, so its result has a
            // list to fill.
            getMoreNews(currentPage);
            requireView().findViewById<SmartRefreshLayout>(R.id.frush_news).setOnRefreshListener { refreshLayout ->
                currentPage = 1;
                getMoreNews(currentPage);
                // The refresh indicator closes as soon as the request is sent. The list changes
                // later, when the callback runs.
                refreshLayout.finishRefresh();
            }
            // Load-more bumps the counter before asking, so going from 2 to 3 requests page 3.
            // onError moves it back to 2 if that page fails.
            requireView().findViewById<SmartRefreshLayout>(R.id.frush_news).setOnLoadMoreListener { refreshLayout ->
                currentPage++;
                getMoreNews(currentPage);
                refreshLayout.finishLoadMore();
            }
            // Retry starts over from page 1, like a refresh but without the refresh indicator.
            requireView().findViewById<TextView>(R.id.retryTx).setOnClickListener {
                currentPage = 1
                getMoreNews(currentPage)
            }

    }

    private fun getMoreNews(page : Int){
        // The offline banner follows connectivity at call time. onError may show it again after a
        // timeout or a lost connection.
        if (isConnected()) {
            requireView().findViewById<LinearLayout>(R.id.ll_ac_main).visibility=View.GONE;
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_ac_main).visibility=View.VISIBLE;
        }

        // Only page-1 loads (first show, refresh, retry) put up the loading dialog. Load-more gets
        // none.
        if (currentPage == 1){
            showLoadingDialog(requireActivity())
        }
        val onResultCallBack = object : OnResultCallBack<List<NewsPastBean>>() {
            override fun onSuccess(t: List<NewsPastBean>) {
                hideLoadingDialog()
                // Page 1 replaces the whole list, so a refresh never duplicates items. The page
                // asked for decides, not the current one, which a later refresh may have reset.
                if (page == 1){
                    adapter.setNewInstance(t.toMutableList())
                } else {
                    if (t.isNotEmpty()){
                        adapter.addData(t)
                    } else {
                        // An empty later page means nothing is left to load. Load-more ends at
                        // once, flagged as having no more data.
                        requireView().findViewById<SmartRefreshLayout>(R.id.frush_news).finishLoadMore(0, true, true)
                    }
                }
                // This runs for every empty result, whether page 1 or a later page.
                if (t.isEmpty()){
                    adapter.setEmptyView(R.layout.common_no_data)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(requireActivity(),errorMsg)
                // A failed later page is asked for again on the next load-more.
                if (page > 1 && page == currentPage) {
                    currentPage--
                }
                // Only timeouts and lost connections bring the offline banner back. Any other
                // error shows just the dialog.
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                    requireView().findViewById<LinearLayout>(R.id.ll_ac_main).visibility=View.VISIBLE;
                }
            }
        }
        // The page number sent here is the one the callback captured, and both branches compare
        // against it when the result arrives.
        HttpManager.getNewsPastInfo(HttpSubscriber(onResultCallBack, lifecycle),page)
    }
}
