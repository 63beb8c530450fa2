/*
 * Holds one priced product entry; prices and ids are strings, while priceType is an Int.
 */
package com.belrerel.retrofit.entity

data class ChainTwoReq(
    var id: String,
    var price: String,
    var priceType: Int,
    var productId: String,
    var remark: String,
    var highPrice: String
)
