package com.belrerel.retrofit.Interceptor

import com.belrerel.retrofit.ReturnCode
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException

/**
 * Turns an HTTP error reply into the app's failure envelope {code "000000", msg}, so observers get
 * a message to show instead of no body.
 */
class ErrorHandlerInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            return response
        }
        val envelope = JsonObject()
        envelope.addProperty("code", ReturnCode.CODE_FAILED)
        envelope.addProperty("msg", "HTTP ${response.code()} ${response.message()}")
        response.close()
        return response.newBuilder()
            .code(200)
            .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), envelope.toString()))
            .build()
    }
}
