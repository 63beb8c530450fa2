/*
 * Holds one page of ArtistSort entries with paging counts; hasNextPage is an Int that defaults to
 * 0.
 */
package com.belrerel.retrofit.entity

data class ArtistSortBean(
    var pageNum: Int,
    var pageSize: Int,
    var count: Int,
    var hasNextPage: Int = 0,
    var data: List<ArtistSort>
)
