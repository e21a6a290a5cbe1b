/*
 * Pairs a text string with a score that is kept as a String, not a number.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QuestionScoreBean(
        var text:String,
        var score: String
)
