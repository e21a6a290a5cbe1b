package com.calvonex.smart.sxbwg.m.push.common

/**
 * Holds the response as mutable, non-null strings with no defaults.
 */
class PushResponse(
        var client_id: String,
        var type: String,
        var send_type: String,
        var send_content: String)
