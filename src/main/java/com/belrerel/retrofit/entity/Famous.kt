/*
 * Holds one person's name, avatar and numeric user id.
 */
package com.belrerel.retrofit.entity

data class Famous(
    var name: String,
    var avatar: String,
    var userId: Int
) {
}
