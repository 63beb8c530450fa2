/*
 * Serializable address entry for a list; isSelect defaults to false, while isDefault must always
 * be supplied by the caller.
 */
package com.belrerel.retrofit.entity

import java.io.Serializable

data class AddressInfo(
        //详细地址
        var addressDetail: String,
        //联系电话
        var contactMobile: String,
        //联系人
        var contactName: String,
        var id: Int,
        var isSelect: Boolean = false,
        var isDefault: Boolean,


        ): Serializable
