/*
 * One page of address results with paging counters; hasNextPage defaults to 0.
 */
package com.belrerel.retrofit.entity

data class AddressInfoBean(
        var pageNum: Int,
        var pageSize: Int,
        var count: Int,
        var hasNextPage:Int=0,
        var data: MutableList<AddressInfo>
)
