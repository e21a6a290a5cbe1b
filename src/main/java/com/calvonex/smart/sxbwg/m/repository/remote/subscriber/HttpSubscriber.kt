/*
 * Adapts an RxJava observer to a result callback and ends the subscription after the first item or
 * when the lifecycle is destroyed. The disposable saved in onSubscribe is shared by onNext and the
 * destroy handler, so onSubscribe must run before either of them. Network exceptions are mapped to
 * the local codes and messages in ApiException, and other errors are split from a "code#msg"
 * message.
 */
package com.calvonex.smart.sxbwg.m.repository.remote.subscriber

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.stream.MalformedJsonException
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class HttpSubscriber<T>(listener: OnResultCallBack<in T>, lifecycle: Lifecycle) : Observer<T>,LifecycleObserver {


    var mOnResultListener: OnResultCallBack<in T>? = listener

    /**
     * Set in onSubscribe; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mDisposable: Disposable


    /**
     * Registers on the lifecycle at construction so that ON_DESTROY reaches unSubscribe.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun onNext(t: T) {
        mOnResultListener?.onSuccess(t)
        // Only the first item is delivered, and the subscription is disposed right after it.
        mDisposable.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
    }

    override fun onError(e: Throwable) {
        if (e is CompositeException) {
            // Each wrapped exception of a matched type triggers its own onError call, so the
            // callback can fire more than once; unmatched types produce no call.
            e.exceptions.forEach {
                when (it) {
                    is SocketTimeoutException -> {
                        mOnResultListener?.onError(ApiException.code_TimeOut, ApiException.SOCKET_TIMEOUT_EXCEPTION)
                    }
                    is ConnectException -> {
                        mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                    }
                    is UnknownHostException -> {
                        mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                    }
                    is MalformedJsonException -> {
                        mOnResultListener?.onError(ApiException.code_MalformedJson, ApiException.MALFORMED_JSON_EXCEPTION)
                    }
                }
            }
        } else {
            when (e) {
                is SocketTimeoutException -> {
                    mOnResultListener?.onError(ApiException.code_TimeOut, ApiException.SOCKET_TIMEOUT_EXCEPTION)
                }
                is ConnectException -> {
                    mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                }
                is UnknownHostException -> {
                    mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                }
                else -> {
                    val msg = e.message ?: e.toString()
                    // 消息格式为 "code#msg" 时拆分出返回码
                    if (msg.contains("#")){
                        // For example, "401#expired" gives code 401 and message "expired"; only
                        // the text between the first and second '#' is passed on.
                        val resultCode = msg.split("#")[0].toInt()
                        mOnResultListener?.onError(resultCode,msg.split("#")[1])
                    }else{
                        // A message without '#' keeps its full text and gets the local default
                        // code 1003.
                        mOnResultListener?.onError(ApiException.code_Default,msg)
                    }

                }
            }
        }
    }

    override fun onComplete() {

    }



    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unSubscribe(){
        // Skips the dispose when onNext has already disposed the subscription.
        if (!mDisposable.isDisposed){
            mDisposable.dispose()
        }
    }
}
