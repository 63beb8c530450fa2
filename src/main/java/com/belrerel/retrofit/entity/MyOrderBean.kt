/*
 * Holds one page of Order items together with its paging numbers.
 */
package com.belrerel.retrofit.entity

/**
 * hasNextPage is an Int and is 0 when the constructor is not given a value.
 */
data class MyOrderBean(
    var pageNum: Int,
    var pageSize: Int,
    var count: Int,
    var hasNextPage: Int = 0,
    var data: MutableList<Order>
)
