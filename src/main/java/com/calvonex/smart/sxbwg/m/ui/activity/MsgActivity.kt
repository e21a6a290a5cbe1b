/*
 * Shows a list of messages fetched from HttpManager.msg in a RecyclerView, with a retry control
 * and with loading and error dialogs. onCreate wires the header, the list and MsgAdapter, then
 * calls getMsg once, and the retry text calls it again. getMsg switches between the list and the
 * error layout by connectivity, then sends the request. A success appends the result to the
 * adapter, and a failure shows an error dialog.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MsgAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.MsgBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.view.SpecialTextView
import com.jaeger.library.StatusBarUtil

class MsgActivity : BaseActivity() {
    private lateinit var mAdapter: MsgAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        // Makes the status bar translucent with zero alpha and offsets topContainer, so the header
        // sits below the status bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById<ConstraintLayout>(R.id.topContainer))
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<SpecialTextView>(R.id.titleTx).text = "消息"
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list, and rows reach it only through addData in getMsg.
        mAdapter = MsgAdapter(R.layout.item_msg, mutableListOf())
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        findViewById<TextView>(R.id.retryTx).setOnClickListener { getMsg() }
        getMsg()
    }

    /**
     * The visibility switch reflects connectivity only at the time of the call, and the request
     * below is sent in either case.
     */
    private fun getMsg() {
        if (isConnected()) {
            findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
            findViewById<View>(R.id.errorLayout).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
            findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
        }
        showLoadingDialog(this)
        HttpManager.msg(HttpSubscriber(object : OnResultCallBack<List<MsgBean>>() {
            override fun onSuccess(t: List<MsgBean>) {
                hideLoadingDialog()
                // addData appends, so every successful call adds its rows after any rows already
                // shown.
                mAdapter.addData(t.toMutableList())
                // The empty layout is attached only after a success, so it does not apply while
                // the first request is pending or after it fails.
                mAdapter.setEmptyView(R.layout.layout_no_message)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@MsgActivity, errorMsg)
            }
        }, lifecycle))
    }
}
