/*
 * Shows the user's visit track as a two-column grid loaded from the server. The grid is filled
 * through one adapter, created once with an empty list. Each load, whether from onCreate or the
 * retry text, first sets which of the list and the error layout is visible by connectivity, then
 * sends the request.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.VisitTrackAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.VisitTrackBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_visit_track.*

class VisitTrackActivity : BaseActivity() {

    // Assigned in onCreate before the first getVisitTrack call, which its success callback depends
    // on.
    private lateinit var mAdapter: VisitTrackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_track)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)

        backBtn.setOnClickListener { finish() }
        titleTx.text = "参观轨迹"

        rv.layoutManager = GridLayoutManager(this, 2)
        mAdapter = VisitTrackAdapter(R.layout.item_visit_track, mutableListOf())
        rv.adapter = mAdapter
        // The empty view is also what shows before the first response arrives.
        mAdapter.setEmptyView(R.layout.layout_no_footprint)

        retryTx.setOnClickListener { getVisitTrack() }

        getVisitTrack()
    }

    private fun getVisitTrack() {
        // Connectivity only chooses whether the grid or the error layout is visible. The request
        // below is sent either way, and the results never change this visibility.
        if (isConnected()) {
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }

        showLoadingDialog(this)
        HttpManager.getVisitTrack(HttpSubscriber(object :
            OnResultCallBack<List<VisitTrackBean>>() {
            override fun onSuccess(response: List<VisitTrackBean>) {
                hideLoadingDialog()
                // setList replaces, so a repeated successful load shows each visit once.
                mAdapter.setList(response.toMutableList())
            }

            // On failure the adapter keeps whatever list it showed before.
            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@VisitTrackActivity, errorMsg)
            }

        }, lifecycle))
    }
}
