/*
 * Holds payment parameters for a chain order; being Serializable, instances can pass through Java
 * serialization.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class ChainPayBean(
    var appid: String,
    var partnerid: String,
    var prepayid: String,
    var noncestr: String,
    var timestamp: String,
    var packages: String,
    var sign: String,
    var orderId: String,
    var isOpenId: Boolean
) : Serializable
