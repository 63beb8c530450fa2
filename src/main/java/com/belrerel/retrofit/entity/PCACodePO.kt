/*
 * Defines an immutable node that pairs a code and name with a list of CCodePO children.
 */
package com.belrerel.retrofit.entity

data class PCACodePO(
        val code: String,
        val name: String,
        val children: List<CCodePO>)
