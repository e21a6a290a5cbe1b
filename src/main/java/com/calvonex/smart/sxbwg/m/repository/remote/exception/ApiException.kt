package com.calvonex.smart.sxbwg.m.repository.remote.exception

/**
 * 将返回码与消息拼接为 "code#msg" 形式
 */
fun getApiExceptionMessage(resultCode:Int, msg:String):String{
    // HttpSubscriber splits this on "#" back into code and message, e.g. (500, "busy") gives
    // "500#busy". Any "#" inside msg also splits, so only the text before it comes back.
    return "${resultCode}#${msg}"
}
