/*
 * Binds appointment entries to list rows, showing each title and its end time, and opens
 * WebReportActivity when a row is tapped. The constructor gives BaseQuickAdapter a copy of datas
 * made by toMutableList, so later changes to datas do not reach the adapter.
 */
package com.calvonex.smart.sxbwg.m.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.bean.AppointmentBean
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity
import org.jetbrains.anko.startActivity

class AcAppointmentAdapter(resId: Int, var datas: List<AppointmentBean>) :
    BaseQuickAdapter<AppointmentBean, BaseViewHolder>(resId, datas.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: AppointmentBean) {
        //适配数据
        helper.setText(R.id.tv_title_name_appoitment, item.title)
        // The end time follows a fixed Chinese label that reads "deadline:".
        helper.setText(R.id.tv_endtime, "截止时间： ${item.endtime}")

        helper.itemView.setOnClickListener {
            // The page address is BASE_URL_H5 joined to the item's relative url, and the item's
            // aid goes along with a fixed TITLE_TYPE of 2 and IS_HIDE of 0.
            context.startActivity<WebReportActivity>(WebReportActivity.URL to BASE_URL_H5 + item.url,WebReportActivity.AID to  item.aid,WebReportActivity.TITLE_TYPE to 2,WebReportActivity.IS_HIDE to 0)
        }
    }
}
