package com.calvonex.smart.sxbwg.m.bean

//点赞请求成功所接收到的字段
data class GiveThumbs(
    var is_liked: String//1代表已点赞, 0代表未点赞
)
