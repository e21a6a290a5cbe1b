/*
 * Holds two doubles, x and y, plus integer duration and bleNum values.
 */
package com.calvonex.smart.sxbwg.m.bean

data class CLBean(
    var x: Double,
    var y: Double,
    var duration: Int,
    var bleNum: Int
)
