/*
 * Click handler for the filter dialog's cancel button: it reaches the activity's options picker
 * through the parent listener and dismisses it, doing nothing when no picker exists.
 */
package com.zentemex.chain.ui.activity.chain

import android.view.View

import com.belrerel.retrofit.entity.CaseTypeBean
import com.bigkoo.pickerview.view.OptionsPickerView

class FilterBottomDialogCloseClickListener(private val  parent: FilterBottomDialogCustomListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        val pvCustomOptions: OptionsPickerView<CaseTypeBean>? = parent.activity.pvCustomOptions
        if (pvCustomOptions != null) {
            pvCustomOptions.dismiss()
        }
    }
}
