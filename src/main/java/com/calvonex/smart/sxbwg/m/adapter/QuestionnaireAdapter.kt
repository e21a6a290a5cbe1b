/*
 * Binds each Questionnaire's title into the tv view of the given row layout.
 */
package com.calvonex.smart.sxbwg.m.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.Questionnaire

class QuestionnaireAdapter(layoutResId: Int, data: List<Questionnaire>) : BaseQuickAdapter<Questionnaire, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Questionnaire) {
        helper.setText(R.id.tv, item.title)
    }
}
