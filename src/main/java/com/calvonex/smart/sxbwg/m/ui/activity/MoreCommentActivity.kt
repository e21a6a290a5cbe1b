/*
 * Lists the comments for one item whose id arrives as the "aid" extra. onCreate starts
 * getCommentInfo with that id, and the success callback sets a fresh AcMessageAdapter on the list.
 * The publish button opens LeaveMsgActivity with the same id under "cid" when the user is logged
 * in, and otherwise opens LoginActivity.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.AcMessageAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.CommentEntity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import kotlinx.android.synthetic.main.activity_more_comment.*
import org.jetbrains.anko.startActivity
import kotlin.properties.Delegates

class MoreCommentActivity : BaseActivity(){
    /**
     * The notNull delegate throws if this is read before onCreate assigns it. A missing extra
     * yields 0, which is still sent in the request.
     */
    var aid by Delegates.notNull<Int>()

    /**
     * Assigned only in the success callback, so it stays uninitialized after a failed request.
     */
    lateinit var adapter: AcMessageAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_comment)
        titleTx.text = "评论"
        aid = intent.getIntExtra("aid", 0)
        rw_more_comment.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        backBtn.setOnClickListener { finish() }
        btn_comment_public.setOnClickListener {
            if (isLogin()) {
                startActivity<LeaveMsgActivity>("cid" to aid)
            } else {
                startActivity<LoginActivity>()
            }
        }
        showLoadingDialog(this)
        val onResultCallBack = object : OnResultCallBack<List<CommentEntity>>() {
            override fun onSuccess(t: List<CommentEntity>) {
                hideLoadingDialog()
                adapter = AcMessageAdapter(R.layout.item_message_layout, t.toMutableList())
                rw_more_comment.adapter = adapter
            }

            override fun onError(code: Int, errorMsg: String) {
                // On failure no adapter is set, so the list stays empty.
                hideLoadingDialog()
            }

        }
        val httpSubscriber = HttpSubscriber(onResultCallBack, lifecycle)
        HttpManager.getCommentInfo(httpSubscriber, aid)
    }
}
