/*
 * A LiveData observer for API responses whose onChanged ignores every value.
 */
package com.zentemex.chain.ui.activity.chain

import androidx.lifecycle.Observer

import com.belrerel.retrofit.ApiResponse

object  RealNameAuthResultObserver: Observer<ApiResponse<Any?>> {
    override fun onChanged(t: ApiResponse<Any?>?) {
    }
}
