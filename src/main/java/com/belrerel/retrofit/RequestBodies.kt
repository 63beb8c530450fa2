package com.belrerel.retrofit

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * A JSON object of the map, as the POST endpoints take their fields.
 */
fun convertMapToBody(map: Map<String, Any?>): RequestBody? {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(map))
}

/**
 * The plain text of a single value, as the endpoints that take one id read it.
 */
fun convertStringToBody(value: String): RequestBody? {
    return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), value)
}
