/*
 * Groups two amount figures, both kept as String, with a Page value.
 */
package com.belrerel.retrofit.entity

data class InExDetailsBean(
    var totalAmount: String,
    var waitAmount: String,
    var page: Page
)
