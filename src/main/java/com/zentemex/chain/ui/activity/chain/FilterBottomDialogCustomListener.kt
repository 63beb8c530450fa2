/*
 * Binds the custom layout of the activity's options picker by wiring the cancel and confirm text
 * views to FilterBottomDialogCloseClickListener and FilterBottomDialogConfirmClickListener and
 * handing the name view to the activity. Both listeners get this instance and reach the picker
 * through its activity.
 */
package com.zentemex.chain.ui.activity.chain

import android.view.View
import android.widget.TextView

import com.zentemex.chain.R
import com.bigkoo.pickerview.listener.CustomListener

class FilterBottomDialogCustomListener(val activity: AuthorWorksChainActivity) : CustomListener {
    override fun customLayout(v: View) {
        val tvClose = v.findViewById<TextView>(R.id.tv_filter_cancel)
        val tvConfirm = v.findViewById<TextView>(R.id.tv_filter_confirm)
        activity.tvTypeName = v.findViewById<TextView>(R.id.tv_filter_name)

        tvClose.setOnClickListener(FilterBottomDialogCloseClickListener(this))
        tvConfirm.setOnClickListener(FilterBottomDialogConfirmClickListener(this))
    }
}
