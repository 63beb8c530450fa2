/*
 * Holds an entry's amount, creation time, title, watiPrice and type, all as text, and is
 * Serializable.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class InExBean(
    var amount: String,
    var createTime: String,
    var title: String,
    var watiPrice: String,
    var type: String
) : Serializable {
}
