package com.calvonex.smart.sxbwg.m.repository.remote.convert

import com.calvonex.smart.sxbwg.m.repository.remote.api.ApiResponse
import com.calvonex.smart.sxbwg.m.repository.remote.exception.getApiExceptionMessage
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * Decodes the {code, msg, datas} envelope; a code other than success fails the call with
 * "code#msg", which HttpSubscriber splits back into code and message.
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        fun create() = GsonConverterFactory(Gson())
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            // The code is checked before datas is decoded: a failure carries no datas of the
            // success type.
            val json = body.use { JsonParser.parseReader(it.charStream()) }
            val code = json.asJsonObject.get("code")?.asInt ?: ApiResponse.SUCCESS
            if (code != ApiResponse.SUCCESS) {
                throw IOException(getApiExceptionMessage(code, json.asJsonObject.get("msg")?.asString ?: ""))
            }
            adapter.fromJsonTree(json)
        }
    }
}
