/*
 * Callback that a question-list tap uses to hand back the tapped question's title.
 */
package com.calvonex.smart.sxbwg.m.adapter

interface OnQuestionClickListener {
    fun onclick(text: String)
}
