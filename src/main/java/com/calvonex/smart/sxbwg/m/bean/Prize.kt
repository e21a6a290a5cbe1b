/*
 * Pairs an order_sn string with an add_time string, compared by value as a data class.
 */
package com.calvonex.smart.sxbwg.m.bean

data class Prize(
    var order_sn: String,
    var add_time: String
)
