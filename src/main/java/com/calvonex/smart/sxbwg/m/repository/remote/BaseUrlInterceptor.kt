package com.calvonex.smart.sxbwg.m.repository.remote

import com.calvonex.smart.sxbwg.m.base.BASE_URL_API
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A request marked with the header "url_name" goes to the base URL of that name instead of
 * BASE_URL_API; the header itself is removed. Only "location" (gateway/bind) exists, and the
 * location gateway is served by the same API host.
 */
class BaseUrlInterceptor : Interceptor {

    private val baseUrls: Map<String, String>
        get() = mapOf("location" to BASE_URL_API)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val name = request.header("url_name") ?: return chain.proceed(request)
        val builder = request.newBuilder().removeHeader("url_name")
        val base = baseUrls[name]?.let { HttpUrl.parse(it) } ?: return chain.proceed(builder.build())
        val url = request.url().newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build()
        return chain.proceed(builder.url(url).build())
    }
}
