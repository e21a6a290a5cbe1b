package com.calvonex.smart.sxbwg.m.push.common

/**
 * 展品位置点相关
 */
data class LocationPoint(
    var x: String,
    var y: String,
    var show_time: String
)
