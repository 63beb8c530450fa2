/*
 * Callback contract for a SellBean item's click and two further button actions.
 */
package com.zentemex.chain.action

import com.belrerel.retrofit.entity.SellBean

interface OnMySellListener {
    fun onSellItem(item: SellBean)

    fun onLookMore(item: SellBean)

    fun onSelfButton(item: SellBean)
}
