/*
 * Holds account and profile settings, with two Boolean flags, as one data object.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

/**
 * Serializable with only String, Int and Boolean fields; copy() returns a changed instance and
 * leaves the original as it is.
 */
data class MySetBean (
    var accountAddress: String,
    var artistDesc: String,
    var artistImage: String,
    var avatar: String,
    var id: Int,
    var introduce: String,
    var isArtist: Boolean,
    var isAuth: Boolean,
    var name: String
): Serializable
