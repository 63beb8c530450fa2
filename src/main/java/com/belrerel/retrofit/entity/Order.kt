/*
 * Defines a mutable, serializable record of one order's sixteen fields; only id and status are
 * numbers and isChain is a flag, while prices, sizes and times are all kept as text.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy use all sixteen properties, and because
 * each is a var, changing one after storing the object in a hash set or map changes its hash.
 */
data class Order(var createTime: String,
                        var id: Int,
                        var length: String,
                        var mainImageAli: String,
                        var orderNo: String,
                        var productId: String,
                        var productName: String,
                        var worksSize: String,
                        var productPrice: String,
                        var oughtAmount: String,
                        var realAmount: String,
                        var status: Int,
                        var userId: String,
                        var userName: String,
                        var width: String,
                        var isChain: Boolean) : Serializable{

}
