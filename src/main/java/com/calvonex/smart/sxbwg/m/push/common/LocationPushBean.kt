package com.calvonex.smart.sxbwg.m.push.common

/**
 * 展品位置信息加入其他推送相关的
 */
data class LocationPushBean(
    var client_id: String,
    var type: String,
    var send_type: String,
    var send_content: LocationPushContent
)
