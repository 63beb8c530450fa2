/*
 * Wraps one page of commodities with paging numbers; hasNextPage is an Int that defaults to 0.
 */
package com.belrerel.retrofit.entity

data class CommodityBean(
    var pageNum: Int,
    var pageSize: Int,
    var count: Int,
    var hasNextPage: Int = 0,
    var data: List<Commodity>
) {
}
