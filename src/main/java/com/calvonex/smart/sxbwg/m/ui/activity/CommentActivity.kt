/*
 * Lists the comments for the id passed under PID, in pages of mTake. mSkip is the offset of the
 * next page. Pull-to-refresh resets mSkip and replaces the list; load-more appends from the
 * current offset. Writing a comment goes straight to WriteCommentActivity for a logged-in user,
 * otherwise through LoginActivity.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MyCommentAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.CommentBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_comment.*

import org.jetbrains.anko.startActivity

class CommentActivity : BaseActivity() {
    companion object {
        const val PID = "CommentActivity:PID"
    }

    private lateinit var mAdapter: MyCommentAdapter
    /**
     * Page size sent as take on every request.
     */
    private val mTake = 10
    /**
     * Offset of the next page, advanced by the number of comments each response returns. Example:
     * after a first page of 10, mSkip is 10, and load-more asks for skip 10.
     */
    private var mSkip = 0
    /**
     * Falls back to 0 when the PID extra is absent.
     */
    private var mPid = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_comment)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        backBtn.setOnClickListener { finish() }
        titleTx.text = "评论"

        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = MyCommentAdapter(R.layout.item_my_comment, mutableListOf())
        rv.adapter = mAdapter

        mPid = intent.getIntExtra(PID, 0)
        // The adapter shows this layout while its data list is empty.
        mAdapter.setEmptyView(R.layout.layout_no_comment)
        retryTx.setOnClickListener{
            // Retry uses the current mSkip, so it requests the page that would come next.
            getComment(mPid, mSkip, mTake)
        }

        btnWriteComment.setOnClickListener {
            if (AccountTool.isLogined(this)) {
                // The PID extra is passed to LoginActivity too, along with WriteCommentActivity's
                // class name as TARGET.
                startActivity<WriteCommentActivity>(WriteCommentActivity.PID to mPid)
            } else {
                startActivity<LoginActivity>(WriteCommentActivity.PID to mPid, LoginActivity.TARGET to WriteCommentActivity::class.java.name)
            }
        }

        getComment(mPid, mSkip, mTake)
        refreshLayout.setOnRefreshListener {
            // Reset before the request, so onSuccess, adding to 0, leaves mSkip equal to the size
            // of the fresh first page.
            mSkip = 0
            getComment(mPid, 0, mTake)
            // The refresh indicator ends right after the request is issued, not in the callback.
            // The loading dialog covers the wait.
            it.finishRefresh()
        }
        refreshLayout.setOnLoadMoreListener { }
        refreshLayout.setOnLoadMoreListener {
            getComment(mPid, mSkip, mTake)
            it.finishLoadMore()
        }
    }


    /**
     * The skip argument decides whether the response replaces the list (0) or is appended (any
     * other value).
     */
    private fun getComment(pid: Int, skip: Int, take: Int) {
        if (isConnected()) {
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }
        showLoadingDialog(this)
        HttpManager.momentComment(HttpSubscriber(object : OnResultCallBack<List<CommentBean>>() {
            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@CommentActivity, errorMsg)
            }

            override fun onSuccess(t: List<CommentBean>) {
                hideLoadingDialog()
                // Example: a refresh with skip 0 replaces the data; a load-more with skip 10
                // appends the next page after the existing items.
                if (skip == 0) {
                    mAdapter.setNewInstance(t.toMutableList())
                } else {
                    mAdapter.addData(t.toMutableList())
                }
                // An empty page leaves mSkip unchanged, so the next load-more asks for the same
                // offset again.
                mSkip += t.size
            }
        }, lifecycle), pid, skip, take)
    }

}
