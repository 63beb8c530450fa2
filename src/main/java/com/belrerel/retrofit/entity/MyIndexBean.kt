/*
 * Holds a profile's text, image strings and three Int counts as one object.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

/**
 * Serializable, and every field is a String or Int, so instances can be serialized whole.
 */
class MyIndexBean (
    var artistDesc: String,
    var artistImage: String,
    var avatar: String,
    var fansCount: Int,
    var followCount: Int,
    var id: Int,
    var introduce: String,
    var name: String,
    var productCount: Int
): Serializable
