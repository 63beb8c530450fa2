/*
 * Holds the detail record of one sale order as a mutable data class; unlike SellBean it is not
 * Serializable, and its amounts mix types, with oughtAmount as text and realAmount as an Int.
 */
package com.belrerel.retrofit.entity

/**
 * All twenty properties are non-null and have no defaults, so every value must be supplied at
 * construction.
 */
data class SellDetailsBean(

    var address: String,
    var addressId: Int,
    var contactMobile: String,
    var contactPeople: String,
    var createTime: String,
    var expressNo: String,
    var id: Int,
    var isLedger: Boolean,
    var length: String,
    var mainImageAli: String,
    var orderNo: String,
    var oughtAmount: String,
    var outTraceNo: String,
    var payTime: String,
    var payType: String,
    var paymentId: Int,
    var productId: Int,
    var productName: String,
    var realAmount: Int,
    var seconds: Int

)
