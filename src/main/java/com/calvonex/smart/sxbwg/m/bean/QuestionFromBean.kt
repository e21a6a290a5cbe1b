/*
 * Wraps a single list of strings named fromList; QuestionBean keeps a list of these wrappers.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QuestionFromBean(
    var fromList: List<String>
)
