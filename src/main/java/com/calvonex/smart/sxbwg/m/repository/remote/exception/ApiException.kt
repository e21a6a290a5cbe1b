package com.calvonex.smart.sxbwg.m.repository.remote.exception

/**
 * 将返回码与消息拼接为 "code#msg" 形式
 */
fun getApiExceptionMessage(resultCode:Int, msg:String):String{
    // HttpSubscriber splits this on "#" back into code and message, e.g. (500, "busy") gives
    // "500#busy". Any "#" inside msg also splits, so only the text before it comes back.
    return "${resultCode}#${msg}"
}

/**
 * Local error codes and messages; 1000 and 1001 mean no network and are never sent by the server.
 */
object ApiException {
    const val code_TimeOut = 1000
    const val code_UnConnected = 1001
    const val code_MalformedJson = 1002
    const val code_Default = 1003

    const val SOCKET_TIMEOUT_EXCEPTION = "网络连接超时，请检查您的网络状态"
    const val CONNECT_EXCEPTION = "网络连接异常，请检查您的网络状态"
    const val MALFORMED_JSON_EXCEPTION = "数据解析错误"
}
