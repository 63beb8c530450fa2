/*
 * Holds a larger mutable set of order fields than Order, adding contact, region, address, payment
 * and express fields. Every value is a String except the isChain flag, so id and status are text
 * here.
 */
package com.belrerel.retrofit.entity

/**
 * This is a plain class, not a data class, so two instances with equal fields are not equal and it
 * has no copy or field-listing toString. Unlike Order, it does not implement Serializable.
 */
class OrderInfoBean (var id: String,
                     var orderNo: String,
                     var productId: String,
                     var realAmount: String,
                     var createTime: String,
                     var completeTime: String,
                     var userName: String,
                     var productName: String,
                     var width: String,
                     var amount: String,
                     var productPrice: String,
                     var oughtAmount: String,
                     var discountAmount: String,
                     var orderId: String,
                     var length: String,
                     var mainImageAli: String,
                     var addressId: String,
                     var address: String,
                     var contactMobile: String,
                     var contactPeople: String,
                     var province: String,
                     var city: String,
                     var area: String,
                     var status: String,
                     var type: String,
                     var seconds: String,
                     var payTime: String,
                     var expressNo: String,
                     var isChain: Boolean)
