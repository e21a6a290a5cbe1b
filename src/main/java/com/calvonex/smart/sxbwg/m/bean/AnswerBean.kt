/*
 * Holds a mutable list of answer strings that can change in place.
 */
package com.calvonex.smart.sxbwg.m.bean

data class AnswerBean(
    var answer_arr: MutableList<String>
)
