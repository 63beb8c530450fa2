/*
 * Holds one collection item's image, name, size and price values; it implements Serializable, and
 * its String and Int fields can be serialized with it.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class CollectionList(
    var id: Int,
    var image: String,
    var mainImageAli: String,
    var name: String,
    var length: String,
    var price: String,
    var priceType: Int,
    var width: String
): Serializable
