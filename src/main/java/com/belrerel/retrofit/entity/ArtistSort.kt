/*
 * Mutable data holder for one artist entry; isFollow defaults to false when it is omitted.
 */
package com.belrerel.retrofit.entity

data class ArtistSort(
    var name: String,
    var avatar: String,
    var id: Int,
    var isFollow: Boolean = false,
    var productCount: Int,
    var introduce: String)
