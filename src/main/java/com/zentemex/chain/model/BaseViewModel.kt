/*
 * Base ViewModel that gives each subclass a CommonApi taken from CommonApi.get().
 */
package com.zentemex.chain.model

import androidx.lifecycle.ViewModel

import com.belrerel.retrofit.CommonApi

open class BaseViewModel : ViewModel() {
    val api: CommonApi = CommonApi.get()
}
