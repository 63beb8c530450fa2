/*
 * Callback contract for opening, cancelling, paying for or deleting an Order.
 */
package com.zentemex.chain.action

import com.belrerel.retrofit.entity.Order

interface OnMyOrderListener {
    fun onOrderItem(item: Order)

    fun onCancelOrder(item: Order)

    fun onOrderPay(item: Order)

    fun onDeleteOrder(item: Order)
}
