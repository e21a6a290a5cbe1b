/*
 * Lists comments fetched from HttpManager.getMyComment in a RecyclerView, with the same shape as
 * the message screen. onCreate sets up the back button, the title and MyCommentAdapter, then calls
 * getMyComment, and the retry text triggers that call again. getMyComment picks the list or the
 * error layout by connectivity, shows a loading dialog and sends the request. A success appends
 * the comments, and a failure shows an error dialog.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MyCommentAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.CommentBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.view.SpecialTextView

class MyCommentActivity : BaseActivity() {
    private lateinit var mAdapter: MyCommentAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_comment)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<SpecialTextView>(R.id.titleTx).text = "我的评论"
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        mAdapter = MyCommentAdapter(R.layout.item_my_comment, mutableListOf())
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // The no-comment layout is attached before the first request, unlike the message screen,
        // so it applies from the start and does not depend on a success.
        mAdapter.setEmptyView(R.layout.layout_no_comment)
        findViewById<TextView>(R.id.retryTx).setOnClickListener { getMyComment() }
        getMyComment()
    }

    private fun getMyComment() {
        // Connectivity decides only which layout is visible, and the request below is sent whether
        // or not the device is connected.
        if (isConnected()) {
            findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
            findViewById<View>(R.id.errorLayout).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
            findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
        }
        showLoadingDialog(this)
        HttpManager.getMyComment(HttpSubscriber(object : OnResultCallBack<List<CommentBean>>() {
            override fun onSuccess(t: List<CommentBean>) {
                hideLoadingDialog()
                // addData appends, so a retry after a success adds the new comments after the rows
                // already shown.
                mAdapter.addData(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@MyCommentActivity, errorMsg)
            }
        }, lifecycle))
    }
}
