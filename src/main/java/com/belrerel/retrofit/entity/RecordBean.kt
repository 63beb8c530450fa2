/*
 * Holds one record's content text and its status, both as plain strings.
 */
package com.belrerel.retrofit.entity

data class RecordBean(
        var content: String,
        var status: String,
)
