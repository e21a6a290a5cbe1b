/*
 * Lists messages grouped by date. Each outer row shows its date and nests a vertical list of that
 * date's entries through ContentAdapter. Tapping an entry chooses a screen from aid and the
 * act_param flags: aid 0 opens a web page, a third-party flag opens an external URL, and otherwise
 * the comment flag picks either WebReportActivity or BenifitDetailActivity.
 */
package com.calvonex.smart.sxbwg.m.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.bean.MsgBean
import com.calvonex.smart.sxbwg.m.ui.activity.BenifitDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity
import org.jetbrains.anko.startActivity

class MsgAdapter(layoutResId: Int, data: MutableList<MsgBean>) : BaseQuickAdapter<MsgBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MsgBean) {
        helper.setText(R.id.tvDate, item.date)
        val rv = helper.getView<RecyclerView>(R.id.rv)
        // A new layout manager and a copy of the date's entries are set on every bind.
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = ContentAdapter(R.layout.item_msg_content, item.data.toMutableList())
    }

    class ContentAdapter(layoutResId: Int, data: MutableList<MsgBean.Data>?) : BaseQuickAdapter<MsgBean.Data, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: MsgBean.Data) {
            helper.setText(R.id.tvTitle, item.title)
            helper.itemView.setOnClickListener {
                val aid = item.aid
                // An aid of 0 means the entry's own url is shown as an H5 page under BASE_URL_H5.
                if (aid == 0) {
                    context.startActivity<WebActivity>(WebActivity.URL to BASE_URL_H5 + item.url, WebActivity.TITLE to "消息")
                } else {
                    if (item.act_param.if_third_url.toInt() == 1) {
                        // When the third-party URL is null or empty, a fixed constructing page
                        // under BASE_URL_H5 is shown instead.
                        if (item.act_param.third_url.isNullOrEmpty()) {
                            context.startActivity<WebActivity>(WebActivity.URL to BASE_URL_H5 + "h5/constructing.html", WebActivity.TITLE to "消息")
                        } else {
                            context.startActivity<WebActivity>(WebActivity.URL to item.act_param.third_url, WebActivity.TITLE to "消息")
                        }
                    } else {
                        // An if_commentcate of 0 opens the report view with the prefixed URL. Any
                        // other value opens BenifitDetailActivity with the raw act_param.url and
                        // comments enabled.
                        if (item.act_param.if_commentcate.toInt() == 0) {
                            context.startActivity<WebReportActivity>(WebReportActivity.URL to BASE_URL_H5 + item.act_param.url, WebReportActivity.AID to item.aid, WebReportActivity.TITLE_TYPE to 4, WebReportActivity.IS_HIDE to 0)
                        } else {
                            context.startActivity<BenifitDetailActivity>("url" to item.act_param.url, "aid" to item.aid, "isComment" to true, "hidethirdurl" to 0, "fixedTitle" to true)
                        }
                    }
                }
            }
        }
    }
}
