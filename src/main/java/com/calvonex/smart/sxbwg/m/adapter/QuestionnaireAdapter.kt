package com.calvonex.smart.sxbwg.m.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.Questionnaire
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebPrizeActivity
import org.jetbrains.anko.internals.AnkoInternals

class QuestionnaireAdapter(layoutResId: Int, data: List<Questionnaire>) : BaseQuickAdapter<Questionnaire, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Questionnaire) {
        helper.setText(R.id.tv, item.title)
        helper.itemView.setOnClickListener {
            // WebPrizeActivity is started with its extras keyed by WebActivity's URL and TITLE
            // constants.
            AnkoInternals.internalStartActivity(context, WebPrizeActivity::class.java, arrayOf(WebActivity.URL to item.url, WebActivity.TITLE to item.title))
        }
    }
}
