/*
 * Combines a list of QuestionScoreBean and a list of QuestionFromBean with one answer string.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QuestionBean(
    var score: List<QuestionScoreBean>,
    var fromList: List<QuestionFromBean>,
    var answer: String
)
