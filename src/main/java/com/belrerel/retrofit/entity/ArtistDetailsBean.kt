package com.belrerel.retrofit.entity

import java.io.Serializable

/**
 *description:艺术家实体类

 */
data class ArtistDetailsBean(
        var artistDesc: String,
        var artistImage: String,
        var avatar: String,
        var fansCount: Int,
        var followCount: Int,
        var id: Int,
        var introduce: String,
        var name: String,
        var productCount: String

): Serializable
