/*
 * Receives either a typed result or an integer error code with its message.
 */
package com.calvonex.smart.sxbwg.m.repository.remote.callback

abstract class OnResultCallBack<T>() {

    /**
     * 成功返回的处理
     */
    abstract fun onSuccess(result:T)


    abstract fun onError(code:Int, errorMsg:String)
}
