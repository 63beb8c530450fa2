/*
 * Serializable record pairing a transaction time with a remark.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class TraceabilityBean(
        var createTime: String,//交易时间
        var desc: String,//备注
) : Serializable
