/*
 * Holds one commodity's id, name, image, size and price; every field except id is text, and the
 * class is Serializable.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class Commodity(
    var id: Int,
    var image: String,
    var length: String,
    var name: String,
    var price: String,
    var priceType: String,
    var width: String
) : Serializable {
}
