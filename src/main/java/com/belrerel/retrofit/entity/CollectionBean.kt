/*
 * Holds one page of CollectionList items with paging counters; hasNextPage is an Int that defaults
 * to 0.
 */
package com.belrerel.retrofit.entity

data class CollectionBean(
    var pageNum: Int,
    var pageSize: Int,
    var count: Int,
    var hasNextPage: Int = 0,
    var data: MutableList<CollectionList>
)
