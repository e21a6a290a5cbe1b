/*
 * Pairs a string cid with an integer visit_num value, nothing more.
 */
package com.calvonex.smart.sxbwg.m.bean

data class UserVisitRecordBean(
    var cid: String,
    var visit_num: Int
)
