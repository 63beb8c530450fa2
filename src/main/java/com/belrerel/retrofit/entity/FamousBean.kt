/*
 * Wraps one page of Famous entries; total is text, and both flags default to false.
 */
package com.belrerel.retrofit.entity

data class FamousBean(
    var total: String,
    var size: Int,
    var current: Int,
    var searchCount: Boolean = false,
    var hasNextPage: Boolean = false,
    var pages: Int,
    var list: List<Famous>
) {
}
