/*
 * Holds an option string paired with a poid string, both mutable and non-null.
 */
package com.calvonex.smart.sxbwg.m.bean

data class OptionBean(
    var option: String,
    var poid: String
)
