package com.calvonex.smart.sxbwg.m.bean

//微信公众号
data class WeiXinBean(
    var aid: Int?,
    var title: String?,
    var default_img: String?,
    var url: String?
)
