package com.belrerel.retrofit.entity

import com.contrarywind.interfaces.IPickerViewData

/**
 * One picker row of the works form: a category, a theme or a shape (shapes all have id 0).
 */
data class CaseTypeBean(val id: Int, val name: String) : IPickerViewData {
    /**
     * The picker shows name; the id is read back by the row's index.
     */
    override fun getPickerViewText(): String = name
}
