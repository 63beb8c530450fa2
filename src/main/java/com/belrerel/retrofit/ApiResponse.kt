package com.belrerel.retrofit

/**
 * Failed requests arrive with data null, code ReturnCode.CODE_FAILED, msg set.
 */
data class ApiResponse<T>(var data:T?=null,var code:String?=null,val msg:String?=null)
