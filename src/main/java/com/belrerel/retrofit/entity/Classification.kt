/*
 * Holds a category's numeric id, name and image string, compared by value.
 */
package com.belrerel.retrofit.entity

data class Classification(
    var id: Int,
    var name: String,
    var image: String
)
