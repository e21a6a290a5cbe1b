/*
 * Lists all comments. onCreate binds a vertical list to a CommentAdapter backed by mList and then
 * fetches the comments once. The fetch refills mList in place, then either refreshes the adapter
 * or shows an empty view. The leave button opens the comment screen for logged-in users and the
 * login screen for everyone else.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.CommentAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.LeaveMsg
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_leave_msg_all.*
import org.jetbrains.anko.startActivity

class LeaveMsgAllActivity : BaseActivity() {

    /**
     * The adapter is given this same list object, so getNetData refills it in place instead of
     * replacing it.
     */
    var mList: MutableList<LeaveMsg> = mutableListOf()
    lateinit var adapter: CommentAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_msg_all)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        titleTx.text = "留言"

        tv_leave.setOnClickListener {
            // Users who are not logged in go to the login screen instead of the comment screen.
            if (isLogin()) {
                startActivity<CommentLeaveMsgActivity>()
            } else {
                startActivity<LoginActivity>()
            }
        }

        // Tapping the title also closes the screen, like the back button.
        titleTx.setOnClickListener {
            finish()
        }

        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = CommentAdapter(mList)
        rv.adapter = adapter

        getNetData()

        backBtn.setOnClickListener {
            finish()
        }

    }

    /*获取留言列表*/
    private fun getNetData() {
        showLoadingDialog(this)
        HttpManager.commentList(HttpSubscriber(object : OnResultCallBack<List<LeaveMsg>>() {
            override fun onSuccess(t: List<LeaveMsg>) {
                hideLoadingDialog()
                // Clearing before adding replaces earlier results instead of appending to them.
                mList.clear()
                mList.addAll(t)
                // An empty response shows the no-data layout instead of an empty list.
                if (mList.size > 0) {
                    adapter.setList(mList)
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.setEmptyView(R.layout.common_no_data)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@LeaveMsgAllActivity, errorMsg)
            }

        }, lifecycle))
    }
}
