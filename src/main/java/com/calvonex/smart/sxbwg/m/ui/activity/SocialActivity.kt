/*
 * Lists activities: onCreate binds MsgListBeanAdapter to msgList, then showAcClassic fetches the
 * list and showMsg appends it. ll_ac_main acts as a network-error panel that retryTx can refetch
 * from, and top is shown for an empty result. Tapping a row opens WebNewReportActivity with that
 * entry's fields.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MsgListBeanAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.MsgBeanP
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_social.*

import org.jetbrains.anko.startActivity

class SocialActivity : BaseActivity() {
    /**
     * Assigned in onCreate before showAcClassic runs, since showMsg notifies it.
     */
    lateinit var msgAdapter: MsgListBeanAdapter
    /**
     * Passed to the adapter by reference and grown in place; each change must be followed by a
     * notify on msgAdapter.
     */
    var msgList: MutableList<MsgBeanP> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social)
        StatusBarUtil.setTranslucentForImageView(
            this,
            0,
            findViewById<View>(R.id.topContainer) as ConstraintLayout
        )
        iv_back_social.setOnClickListener {
            finish()
        }

        msgAdapter = MsgListBeanAdapter(R.layout.item_msg_p, msgList)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = msgAdapter
        showAcClassic()
        // Retry reruns the same fetch, and its results are appended to whatever msgList already
        // holds.
        retryTx.setOnClickListener {
            showAcClassic()
        }
        backBtn.setOnClickListener {
            finish()
        }
        titleTx.text = "活动"
        // position indexes msgList directly, which is valid because the adapter renders that very
        // list.
        msgAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<WebNewReportActivity>(
                WebNewReportActivity.URL to msgList[position].url,
                WebNewReportActivity.SIGN_IN_URI to msgList[position].sign_in_url,
                WebNewReportActivity.TITLE to msgList[position].title
            )
        }
    }

    /**
     * Shows the error panel up front when offline but sends the request anyway. Success hides the
     * panel, while errors show it only for timeout or unconnected codes.
     */
    private fun showAcClassic() {
        if (isConnected()) {
            ll_ac_main.visibility = View.GONE
        } else {
            ll_ac_main.visibility = View.VISIBLE
        }
        showLoadingDialog(this)
        HttpManager.getMsgList(HttpSubscriber(object : OnResultCallBack<List<MsgBeanP>>() {
            override fun onSuccess(result: List<MsgBeanP>) {
                hideLoadingDialog()
                ll_ac_main.visibility = View.GONE
                showMsg(result)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected) {
                    ll_ac_main.visibility = View.VISIBLE
                }
                super@SocialActivity.showErrorDialog(this@SocialActivity, errorMsg)
            }
        }, lifecycle))
    }

    /**
     * An empty result shows top and leaves msgList untouched; otherwise the items are appended and
     * the whole list is redrawn.
     */
    private fun showMsg(lists: List<MsgBeanP>) {
        if (lists.isEmpty()) {
            top.visibility = View.VISIBLE
            return
        }
        msgList.addAll(lists)
        msgAdapter.notifyDataSetChanged()
    }
}
