/*
 * Turns a Retrofit Call into a LiveData that enqueues the request once, when it first gains an
 * active observer. On success it posts the parsed body. When the request cannot complete, it posts
 * an ApiResponse carrying the failure code and a string-resource message.
 */
package com.belrerel.retrofit

import androidx.lifecycle.LiveData
import com.belrerel.framework.BaseApp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The Type it receives is the full ApiResponse<X> type from the factory.
 */
class LiveDataCallAdapter<T : Any>(
    private val responseType: Type) : CallAdapter<T, LiveData<T>> {

    /**
     * Retrofit uses this type to choose the Gson converter that parses the body.
     */
    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<T>): LiveData<T> {

        return object : LiveData<T>() {
            /**
             * Guards the one enqueue. A Retrofit Call may be executed only once, and later
             * reactivations only redeliver the last posted value.
             */
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<T> {
                        override fun onResponse(call: Call<T>, response: Response<T>) {
                            // body() is null for non-2xx responses, so observers then receive
                            // null.
                            val nowData = response.body()
                            postValue(nowData)
                        }

                        override fun onFailure(call: Call<T>, throwable: Throwable) {
                            val error = if (throwable is SocketTimeoutException) {
                                BaseApp.context.getString(R.string.http_interruption)
                            } else if (throwable is ConnectException) {
                                BaseApp.context.getString(R.string.http_interruption)
                            } else {
                                BaseApp.context.getString(R.string.http_abnormal);
                            }
                            // The failure is delivered as a value, not an exception, with the
                            // failure code the screens show messages for.
                            val nowData = ApiResponse<String>(null,ReturnCode.CODE_FAILED,error)
                            // An unchecked cast. It holds because the factory only builds this
                            // adapter when T's raw type is ApiResponse.
                            postValue(nowData as T)
                        }
                    })
                }
            }


        }

    }
}
