/*
 * Holds an Int id and a title with a list of OptionBean entries, each pairing option text with a
 * poid.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QuestionList(
        var id: Int,
        var title:String,
        var options: List<OptionBean>
)
