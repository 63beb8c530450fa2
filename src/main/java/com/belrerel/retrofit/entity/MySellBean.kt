/*
 * Holds one page of SellBean items in which any element may be null.
 */
package com.belrerel.retrofit.entity

data class MySellBean(
    var pageNum: Int,
    var pageSize: Int,
    var count: Int,
    var hasNextPage: Int = 0,
    var data: MutableList<SellBean?>
)
