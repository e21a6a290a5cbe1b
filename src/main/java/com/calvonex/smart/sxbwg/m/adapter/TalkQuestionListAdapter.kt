/*
 * Lists welcome questions as plain text, using the same row layout as the exhibit list.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.WelcomeQuestionBean

/**
 * 欢迎问题列表
 * */
class TalkQuestionListAdapter(datas:MutableList<WelcomeQuestionBean>) :
    BaseQuickAdapter<WelcomeQuestionBean,BaseViewHolder>(R.layout.item_talk_exhibitlist_item,datas){
    override fun convert(holder: BaseViewHolder, item: WelcomeQuestionBean) {
        // Converting the parsed HTML to a String drops its styling spans, so markup such as colour
        // or bold shows as plain text.
        holder.setText(R.id.tvText, Html.fromHtml(item.title).toString())
    }
}
