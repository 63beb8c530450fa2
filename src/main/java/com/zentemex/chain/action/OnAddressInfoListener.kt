/*
 * Callback contract for edit, delete and make-default actions on an AddressInfo entry.
 */
package com.zentemex.chain.action

import com.belrerel.retrofit.entity.AddressInfo

interface OnAddressInfoListener {
    fun onEditItem(item: AddressInfo)

    fun onDeleteItem(item: AddressInfo)

    fun onDefaultItem(item: AddressInfo)
}
