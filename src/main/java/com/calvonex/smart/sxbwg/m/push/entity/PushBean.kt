package com.calvonex.smart.sxbwg.m.push.entity

/**
 * Holds the response as mutable, non-null strings, empty by default; json is the whole item.
 */
class PushBean(
        var client_id: String = "",
        var type: String = "",
        var send_type: String = "",
        var send_content: String = "",
        var json: String = "")
