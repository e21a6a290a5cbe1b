/*
 * Shows event rows with a title, a date range and an address, and hides the divider on the last
 * row.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.MsgBeanP

class MsgListBeanAdapter(var resId: Int, datas: MutableList<MsgBeanP>) : BaseQuickAdapter<MsgBeanP, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder, item: MsgBeanP) {
        // INVISIBLE keeps the divider's space, so the last row keeps the same height as the
        // others.
        if (helper.layoutPosition == itemCount - 1)
            helper.getView<View>(R.id.view).visibility = View.INVISIBLE
        else
            helper.getView<View>(R.id.view).visibility = View.VISIBLE
        helper.setText(R.id.tvName, item.title)
        // Dashes in both dates become dots, so dates in yyyy-MM-dd form show as yyyy.MM.dd.
        helper.setText(R.id.tvDate, "时间：" + item.start_date.replace('-', '.') + "一一" + item.end_date.replace('-', '.'))
        helper.setText(R.id.tvAdress, "地点：" + item.address)
    }
}
