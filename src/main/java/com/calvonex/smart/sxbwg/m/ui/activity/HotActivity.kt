/*
 * Shows a two-column grid of popular items loaded from the server. The TYPE extra picks hot
 * exhibitions when it is 1 and hot exhibits for any other value. The TITLE extra is rendered as
 * HTML in the header. The same type value is passed to HotAdapter, so the request and the item
 * layout follow one choice. Loading runs in onResume, so the list is requested again each time the
 * page returns to the foreground. Every load shows the loading dialog and then either replaces the
 * adapter data, shows the empty view, or shows an error dialog.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Html
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.HotAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.HotBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_hot.*


class HotActivity:BaseActivity() {

    companion object {
        /**
         * These are the intent extra keys that callers must use when they start this page.
         */
        val TYPE = "HotActivity.TYPE"
        val TITLE = "WebPageActivity.TITLE"
    }

    // The value is read lazily from the intent and defaults to 0 when the extra is missing, which
    // leads to the exhibits request.
    val type by lazy {intent.getIntExtra(TYPE,0)}

    // The adapter is built on first access in initView, after the intent, and therefore type, is
    // available.
    private val mAdapter by lazy {HotAdapter(R.layout.layout_hot_item,type) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot)
        //初始化沉浸式
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // For example, TYPE 1 loads exhibitions, while 0 or 2 load exhibits.
        if (type == 1){
            loadHotExhibitions()
        }else{
            loadHotExhibits()
        }

    }

    private fun initView() {
        titleTx.text = Html.fromHtml(intent.getStringExtra(TITLE))
        titleTx.isSelected = true
        backBtn.setOnClickListener {
            finish()
        }

        // A span count of 2 lays the items out two per row.
        recyclerView.layoutManager = GridLayoutManager(this,2)
        recyclerView.adapter = mAdapter
    }

    //加载热门展览
    private fun loadHotExhibitions(){
        showLoadingDialog(this)
        HttpManager.loadHotExhibitions(
            subscriber = HttpSubscriber(object :
                OnResultCallBack<List<HotBean>>() {
                override fun onSuccess(data: List<HotBean>) {
                    hideLoadingDialog()
                    // An empty result sets the empty view and does not call setNewInstance, so the
                    // adapter data is left as it was.
                    if (data.isNotEmpty()){
                        mAdapter.setNewInstance(data.toMutableList())
                    }else{
                        mAdapter.setEmptyView(R.layout.common_no_data)
                    }

                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@HotActivity, errorMsg)
                }
            }, lifecycle)
        )

    }

    //加载热门展品
    private fun loadHotExhibits(){
        showLoadingDialog(this)
        HttpManager.loadHotExhibits(
            subscriber = HttpSubscriber(object :
                OnResultCallBack<List<HotBean>>() {
                override fun onSuccess(data: List<HotBean>) {
                    hideLoadingDialog()
                    // The whole result is logged as JSON before it is shown.
                    Log.d("HotActivity",Gson().toJson(data))
                    if (data.isNotEmpty()){
                        mAdapter.setNewInstance(data.toMutableList())
                    }else{
                        mAdapter.setEmptyView(R.layout.common_no_data)
                    }

                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@HotActivity, errorMsg)
                }
            }, lifecycle)
        )
    }


}
