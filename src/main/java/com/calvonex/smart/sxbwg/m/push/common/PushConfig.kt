/*
 * Holds the push server's ip and port, with debug defaulting to off.
 */
package com.calvonex.smart.sxbwg.m.push.common

class PushConfig(
        var debug: Boolean = false,
        var ip:String,
        var port:Int
)
