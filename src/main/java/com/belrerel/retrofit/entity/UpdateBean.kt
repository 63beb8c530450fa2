/*
 * Plain data holder for update fields: content, force flag, status, URL and version code.
 */
package com.belrerel.retrofit.entity

data class UpdateBean(
    var content: String,
    var isForceUpdate: Boolean,
    var status: Boolean,
    var url: String,
    var versionCode: String,
)
