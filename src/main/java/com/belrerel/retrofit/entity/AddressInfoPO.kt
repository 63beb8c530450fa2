/*
 * A code and name pair used as a picker item; the picker shows the name.
 */
package com.belrerel.retrofit.entity

import com.contrarywind.interfaces.IPickerViewData

data class AddressInfoPO(val code: String, val name: String) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
    }
