/*
 * Holds only a status code and a message; both are val, so an instance cannot change.
 */
package com.calvonex.smart.sxbwg.m.bean

data class NoData(
    val status: Int,
    val msg: String
)
