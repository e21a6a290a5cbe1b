package com.calvonex.smart.sxbwg.m.bean

/**
 * 带序号的问题
 */
data class QuestionWithOrder(
    var order: Int,
    var question: QuestionList
)
