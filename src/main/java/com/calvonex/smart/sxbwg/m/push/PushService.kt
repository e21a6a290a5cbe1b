/*
 * Implements BasePushService's bindDevice and dealPush hooks. bindDevice sends a bind request
 * through HttpManager, tied to a lifecycle registry that follows onCreate and onDestroy. dealPush
 * opens NotifyActivity for each parsed push message while an API token is set.
 */
package com.calvonex.smart.sxbwg.m.push

import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.gson.Gson
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.bean.MsgBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.NotifyActivity
import org.jetbrains.anko.internals.AnkoInternals

class PushService : BasePushService(), LifecycleOwner {
    private val mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = mLifecycleRegistry

    private val TAG = "PushService"

    // The registry follows the service, so the bind request's subscriber is disposed with it.
    override fun onCreate() {
        super.onCreate()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        // ON_DESTROY is dispatched before super.onDestroy, so observers of this lifecycle are told
        // before the base class tears down.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun bindDevice(clientId: String?, deviceNo: String?) {
        val onResultCallBack = object : OnResultCallBack<List<String>>() {
            // Both outcomes are only logged; a failed bind is not retried here.
            override fun onSuccess(t: List<String>) {
                Log.i(TAG, "绑定成功")
            }

            override fun onError(code: Int, errorMsg: String) {
                Log.e(TAG, errorMsg)
            }
        }
        val subscriber = HttpSubscriber(onResultCallBack, lifecycle)
        // A null clientId or deviceNo throws NullPointerException here. The device number is
        // passed before the client id.
        HttpManager.bindDeviceNo(subscriber, deviceNo!!, clientId!!)
    }

    override fun dealPush(type: String, content: String) {
        // The type argument is ignored. Malformed content throws a JsonSyntaxException out of
        // Gson.
        val msg = Gson().fromJson<MsgBean.PushMsg>(content, MsgBean.PushMsg::class.java)
        // With an empty API token the parsed message is dropped.
        if (apiToken.isNotEmpty()) {
            val intent = AnkoInternals.createIntent(
                this,
                NotifyActivity::class.java,
                arrayOf(
                    NotifyActivity.MSG_PUSH_MSG to msg
                )
            )
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


}
