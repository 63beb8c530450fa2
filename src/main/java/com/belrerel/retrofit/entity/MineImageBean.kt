/*
 * Pairs two image strings in a plain class, so two instances are equal only by reference.
 */
package com.belrerel.retrofit.entity

class MineImageBean(
    var mainImg: String,
    var aliImg: String
)
