/*
 * Pairs a code and a name with a mutable list of AddressInfoPO children that callers may change in
 * place.
 */
package com.belrerel.retrofit.entity

data class CCodePO(val code: String, val name: String, val children: MutableList<AddressInfoPO>)
