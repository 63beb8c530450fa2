/*
 * Describes a category with a selection flag (false by default) and a mutable list of child
 * Classification items.
 */
package com.belrerel.retrofit.entity

data class ClassificationBean(
    var hasSelect: Boolean = false,
    var id: Int,
    var name: String,
    var image: String,
    var children: MutableList<Classification>
)
