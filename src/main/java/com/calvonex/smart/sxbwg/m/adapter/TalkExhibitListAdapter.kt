/*
 * Shows each exhibit search result as one line of plain text. Html.fromHtml strips any HTML markup
 * from the title before display.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.SearchBean

/**
 * 展品名称列表
 * */
class TalkExhibitListAdapter(datas:MutableList<SearchBean>) :
    BaseQuickAdapter<SearchBean,BaseViewHolder>(R.layout.item_talk_exhibitlist_item,datas){
    override fun convert(holder: BaseViewHolder, item: SearchBean) {
        holder.setText(R.id.tvText, Html.fromHtml(item.title).toString())

    }
}
