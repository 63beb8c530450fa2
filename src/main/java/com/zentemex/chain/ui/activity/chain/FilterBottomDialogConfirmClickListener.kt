/*
 * Click handler for the filter dialog's confirm button: it asks the activity's options picker to
 * return the selected data, then dismisses it.
 */
package com.zentemex.chain.ui.activity.chain

import android.view.View

import com.belrerel.retrofit.entity.CaseTypeBean
import com.bigkoo.pickerview.view.OptionsPickerView

class FilterBottomDialogConfirmClickListener(private val parent: FilterBottomDialogCustomListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        val pvCustomOptions: OptionsPickerView<CaseTypeBean>? = parent.activity.pvCustomOptions
        if (pvCustomOptions != null) {
            pvCustomOptions.returnData()
        }
        // The field is read again after returnData, so the dismiss acts on whatever it holds once
        // that call's callbacks have run.
        val pvCustomOptionsAfter: OptionsPickerView<CaseTypeBean>? = parent.activity.pvCustomOptions
        if (pvCustomOptionsAfter != null) {
            pvCustomOptionsAfter.dismiss()
        }
    }
}
