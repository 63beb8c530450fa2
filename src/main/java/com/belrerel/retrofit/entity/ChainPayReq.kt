/*
 * Mutable request data describing a chain listing: images, text, price, size and payment choice.
 */
package com.belrerel.retrofit.entity

/**
 * Every field has a default, so an empty instance can be created and filled field by field.
 */
data class ChainPayReq(
    var typeId: Int = 0,
    var childId: Int = 0,
    var images: String = "",
    var mainImage: String = "",
    var mainImageAli: String = "",
    var introduce: String = "",
    var length: String = "",
    var name: String = "",
    var price: String = "",
    var highPrice: String = "",
    var priceType: Int = 0,
    var shape: String = "",
    var width: String = "",
    var year: String = "",
    var amount: String = "",
    var payType: String = "",
    var chainType: String = "",
    var remark: String = ""
)
