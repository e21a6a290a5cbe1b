package com.calvonex.smart.sxbwg.m.bean

/**
 * 标签列表数据类
 */
data class Labelbean(
    var cname : String,
    var default_img : String?,
    var cid:Int,
    var aid:Int,
    var url:String
)
