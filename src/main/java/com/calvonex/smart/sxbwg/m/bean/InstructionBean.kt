/*
 * Three non-null mutable strings: cname, url and direction, nothing else.
 */
package com.calvonex.smart.sxbwg.m.bean

data class InstructionBean(
    var cname: String,
    var url: String,
    var direction: String
)
