/*
 * Holds one sale entry as a mutable data class whose equality, hashing and copy cover all thirteen
 * fields; Serializable allows Java object serialization of instances.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class SellBean(
        var id: String,
        var image: String,
        var length: String,
        var name: String,
        var price: String,
        var waitAmount: String,
        var priceType: String,
        var width: String,
        var username: String,
        var status: String,
        var orderStatus: Int,
        var type: String,
        var mainImageAli: String
) : Serializable
