/*
 * Adds authentication and platform headers to each request that passes through an OkHttp client,
 * before the request continues down the interceptor chain.
 */
package com.belrerel.retrofit.Interceptor

import com.belrerel.retrofit.entity.UserInfo
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    companion object {
        private const val HEADER_FIELD_AUTHORIZATION = "Authorization"

        private const val HEADER_TOKEN = "token"

        private const val HEADER_FIELD_APPVERSION = "appVersion"

        private const val HEADER_TYPE = "equipType"

        private const val HEADER_FIELD_PHONEMODEL = "phoneModel"

        private const val HEADER_ACCESSKEY = "accessKey"

        private const val HEADER_FIELD_SOURCE = "source"

        private const val HEADER_APP = "app"

        private const val HEADER_CHANNEL = "channel"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any header of the same name already on the request, and the token is
        // read from UserInfo on every call, so a changed token applies from the next request.
        val request = chain.request()
                .newBuilder()
                .header(HEADER_TOKEN, UserInfo.instance.getToken())
                .header(HEADER_APP, "android")
                .build()

        return chain.proceed(request)
    }
}
