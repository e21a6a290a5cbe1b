/*
 * Result callback for a bind request that returns a list of strings; success and failure are only
 * logged under the MyTest tag.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import android.util.Log
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack

class LocationBindDeviceCallback internal constructor() : OnResultCallBack<List<String>>() {
    override fun onSuccess(t: List<String>) {
        Log.e("MyTest", "绑定成功")
    }

    override fun onError(code: Int, errorMsg: String) {
        Log.e("MyTest", errorMsg)
    }
}
