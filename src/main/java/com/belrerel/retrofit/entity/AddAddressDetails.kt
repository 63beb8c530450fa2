/*
 * Mutable holder for one address's contact details and its province, city and area codes and
 * names; isDefault alone has a default value, false.
 */
package com.belrerel.retrofit.entity

class AddAddressDetails(
        var address: String,
        var areaCode: String,
        var areaName: String,
        var cityCode: String,
        var cityName: String,
        var concatMobile: String,
        var concatName: String,
        var id: String,
        var isDefault: Boolean = false,
        var provinceCode: String,
        var provinceName: String
)
