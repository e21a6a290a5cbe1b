/*
 * Shows each numbered question as a title plus a single-choice flow of option buttons, and records
 * the picked option per question in answerMap. Each bind builds a fresh TagAdapter over the
 * question's options. The select listener writes the chosen option's poid under the question id as
 * a string, or removes that entry when the selection is cleared.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.OptionBean
import com.calvonex.smart.sxbwg.m.bean.QuestionWithOrder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

//推荐路线 (去推荐问题问题adapter)
class RecommendRouteQuestionAdapter:
    BaseQuickAdapter<QuestionWithOrder, BaseViewHolder>(R.layout.layout_recommend_route_question_item) {

    /**
     * Holds at most one entry per question id. Only the select listener changes it, so it is not
     * cleared when new data is set.
     */
    var answerMap = mutableMapOf<String,String>()

    override fun convert(holder: BaseViewHolder, item: QuestionWithOrder) {
        with(holder.itemView){
            // With order 2 the row reads "2、" followed by the question title.
            holder.setText(R.id.tvTitle,"${item.order}、${item.question.title}")
            val flowLayout = holder.getView<TagFlowLayout>(R.id.flowLayout)
            //设置单选
            flowLayout.maxSelectCount = 1
            val options = item.question.options//选项本体
            val optionAdapter = object : TagAdapter<OptionBean>(options) {
                override fun getView(parent: FlowLayout?, position: Int, t: OptionBean?): View {
                    // Each option is inflated as a RadioButton. A null option bean leaves its text
                    // null.
                    val v = LayoutInflater.from(context)
                        .inflate(R.layout.layout_recommend_route_question_answer_item, parent, false) as RadioButton
                    v.text = (t?.option)
                    return v
                }
            }
            flowLayout.adapter = optionAdapter
            flowLayout.setOnSelectListener { selected ->

                // Deselecting the option takes the question's answer back.
                if (selected.isEmpty()) {
                    answerMap.remove(item.question.id.toString())
                    return@setOnSelectListener
                }


                // The selected value is an index into options; picking the third option stores
                // options[2].poid.
                answerMap[item.question.id.toString()] = options[selected.first()].poid
            }
        }
    }
}
