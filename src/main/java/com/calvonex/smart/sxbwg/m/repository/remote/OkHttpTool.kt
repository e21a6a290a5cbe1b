/*
 * Sends GET requests with query parameters and POST requests with a JSON body through one shared
 * client, then reports each outcome to a four-argument callback. Both paths meet in enqueue, which
 * runs the call asynchronously. A network failure gives (false, -1, null, exception). Any HTTP
 * response, including an error status, gives its success flag, code and body text, with no
 * exception.
 */
package com.calvonex.smart.sxbwg.m.repository.remote

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Plain HTTP calls to the knowledge-graph and Q&A services. The callback gets (success, HTTP code,
 * body, exception) on an OkHttp thread, not the main thread.
 */
object OkHttpTool {

    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()

    fun httpGet(url: String, params: Map<String, String>, callback: (Boolean, Int, String?, Exception?) -> Unit) {
        // url must be a full http or https address, because parse gives null otherwise and the
        // call throws here before any request is made.
        val builder = HttpUrl.parse(url)!!.newBuilder()
        // Each pair is added percent-encoded, so {q: "a b"} yields ?q=a%20b.
        params.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        enqueue(Request.Builder().url(builder.build()).get().build(), callback)
    }

    fun httpPostJson(url: String, json: String, callback: (Boolean, Int, String?, Exception?) -> Unit) {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        enqueue(Request.Builder().url(url).post(body).build(), callback)
    }

    private fun enqueue(request: Request, callback: (Boolean, Int, String?, Exception?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(false, -1, null, e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()?.string()
                callback(response.isSuccessful, response.code(), body, null)
            }
        })
    }
}
