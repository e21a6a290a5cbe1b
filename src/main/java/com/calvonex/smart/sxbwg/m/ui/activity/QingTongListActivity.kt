/*
 * Shows a two-column grid of bronze exhibits for the exhibition id passed in the intent. onCreate
 * first sets up the title and grid, then starts the request through HttpManager. A loading dialog
 * is shown before the request and hidden in both the success and error callbacks.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Html

import androidx.recyclerview.widget.GridLayoutManager

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.QingTongListAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.QingTongExhibitBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_hot.*

class QingTongListActivity : BaseActivity() {

    companion object{
        val ID = "QingTongListActivity:ID"
    }

    private val mAdapter by lazy { QingTongListAdapter(R.layout.layout_qt_item) }

    // Defaults to -1 when the extra is missing, and that value is sent to the request unchanged.
    private val exhibitionId by lazy { intent.getIntExtra(ID,-1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot)

        StatusBarUtil.setTranslucentForImageView(this,0,topContainer)

        initView()
        loadQtExhibits()
    }

    private fun initView() {
        titleTx.text = Html.fromHtml("青铜分馆")
        titleTx.isSelected = true

        backBtn.setOnClickListener { finish() }

        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = mAdapter
    }

    private fun loadQtExhibits(){
        showLoadingDialog(this)
        // The activity's lifecycle is passed to HttpSubscriber along with the callback.
        HttpManager.loadQingTongExhibits(
            HttpSubscriber(object :OnResultCallBack<List<QingTongExhibitBean>>(){
                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    // The loading dialog is dismissed before the error dialog is shown, so the two
                    // never stack.
                    showErrorDialog(this@QingTongListActivity,errorMsg)
                }

                override fun onSuccess(t: List<QingTongExhibitBean>) {
                    hideLoadingDialog()
                    // A non-empty result replaces the adapter data. An empty one shows
                    // common_no_data and leaves the data as it was.
                    if(t.isNotEmpty()) {
                        mAdapter.setNewInstance(t.toMutableList())
                    }else{
                        mAdapter.setEmptyView(R.layout.common_no_data)
                    }
                }

            },lifecycle), exhibitionId)

    }

}
