package com.calvonex.smart.sxbwg.m.repository.remote.api

/**
 * The server's envelope: {"code":…, "msg":…, "datas":…}; code 200 is success.
 */
class ApiResponse<T>(val code: Int, val msg: String, val datas: T) {
    companion object {
        const val SUCCESS = 200
    }
}
