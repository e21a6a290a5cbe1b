package com.calvonex.smart.sxbwg.m.bean

/**
 * A plain Int, so values other than 0 and 1 are not rejected.
 */
data class FunOpenBean(
    var is_open: Int//是否开启-0：否 1：是
)
