/*
 * Data item for a multi-type RecyclerView. The type value is exposed as itemType, which selects
 * the row layout. exhibitList and questionList carry the payloads for the EXHIBIT_LIST and
 * QUESTION_LIST types.
 */
package com.calvonex.smart.sxbwg.m.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.calvonex.smart.sxbwg.m.bean.SearchBean
import com.calvonex.smart.sxbwg.m.bean.WelcomeQuestionBean

/**
 * 可用于多类型RecyclerView的数据item. 可封装其它参数
 */
data class MultipleItem(val type: Int
                        , val text: String
                        , val avatarUrl: String? = ""
                        , val exhibitList: MutableList<SearchBean>? = mutableListOf()
                        , val questionList: MutableList<WelcomeQuestionBean>? = mutableListOf()) : MultiItemEntity {
    /**
     * itemType is fixed at construction and equals the type argument.
     */
    override val itemType: Int = type

    /**
     * The four type codes are 0 to 3, for left text, right text, exhibit list and question list.
     */
    companion object {
        val TEXT_LEFT: Int = 0  //最左边文本
        val TEXT_RIGHT: Int = 1 //最右边文本
        val EXHIBIT_LIST: Int = 2  //搜索结果 文物列表
        val QUESTION_LIST: Int = 3  //问题列表
    }
}
