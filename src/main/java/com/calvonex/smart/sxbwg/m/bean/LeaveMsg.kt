/*
 * One left message: comment text, time, nickname and avatar, all non-null strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class LeaveMsg(
    val comment: String,
    val time: String,
    val nickname: String,
    val avatar: String
)
