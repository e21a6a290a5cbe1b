/*
 * Receives push events: subclasses must handle incoming location messages, the client id obtained
 * on binding and connection changes, while overriding log delivery is optional.
 */
package com.calvonex.smart.sxbwg.m.push.common

abstract class PushCallback{

    /**
     * 接收消息
     * @param pushBean 推送内容
     */
    abstract fun onReceiveMsg(pushBean: LocationPushContent)

    /**
     * 绑定成功获取到 cid
     */
    abstract fun bindDevice2ClientId(clientId: String)

    /**
     * 连接状态改变时
     */
    abstract fun onConnectionChange(isConnected:Boolean)

    open fun onLogReceived(type: Int, log: String) {

    }
}
