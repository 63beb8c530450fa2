/*
 * Gives LiveDataCallAdapter only to service methods that return LiveData<ApiResponse<X>>. It
 * declines other raw return types and throws for a LiveData whose argument is anything else.
 */
package com.belrerel.retrofit

import androidx.lifecycle.LiveData
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>,retrofit: Retrofit): CallAdapter<*, *>? {

        //获取原始类型
        val rawType = getRawType(returnType)
        //返回值必须是LiveData
        if (rawType != LiveData::class.java) {
            // Returning null lets Retrofit try other factories. None are registered, so method
            // creation fails.
            return null
        }
        //获取第一个泛型类型
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        val rawObservableType = getRawType(responseType)//取出泛型的原始类型
        // For example, LiveData<ApiResponse<UpdateBean>> passes. LiveData<String> throws "resource
        // must be parameterized", and LiveData<List<X>> throws "type must be ApiResponse".
        if (responseType is ParameterizedType) {
            if (rawObservableType == ApiResponse::class.java) {
                return LiveDataCallAdapter<Any>(responseType)
            } else {
                throw IllegalArgumentException("type must be ApiResponse")
            }
        } else {
            throw IllegalArgumentException("resource must be parameterized")
        }

    }
}
