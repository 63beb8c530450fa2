/*
 * Exposes a logout request as LiveData; calling postLogOut triggers it, and it runs only while
 * postLogOutRes is observed.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse

class SettingModel:BaseViewModel() {
    private val postLogOutResTri = MutableLiveData<Boolean>()
    fun postLogOut(){
        postLogOutResTri.value = true
    }
    val postLogOutRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postLogOutResTri) {
        api.logOut()
    }

}
