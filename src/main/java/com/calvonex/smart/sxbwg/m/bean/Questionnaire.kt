package com.calvonex.smart.sxbwg.m.bean

/**
 * 问卷调查
 * is_prize : 是否有奖品
 */
data class Questionnaire(
    var title: String,
    var description: String,
    var is_prize: Int,
    var url: String
)
