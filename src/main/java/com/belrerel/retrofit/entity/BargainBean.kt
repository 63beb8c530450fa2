/*
 * Holds one bargain product's details, with sizes and price kept as strings, plus its list of
 * RecordBean entries.
 */
package com.belrerel.retrofit.entity

data class BargainBean(
    var author: String,
    var code: String,
    var image: String,
    var length: String,
    var name: String,
    var price: String,
    var productId: String,
    var recordList: List<RecordBean>,
    var width: String

)
