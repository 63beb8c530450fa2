/*
 * Loads the famous list with no parameters: toGetFamous sets the trigger, and switchMap moves
 * getFamousRes onto a fresh api.getFamousList() LiveData each time.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.Famous

class FamousModel: BaseViewModel(){
    private val getFamousTri = MutableLiveData<Boolean>()
    val getFamousRes: LiveData<ApiResponse<List<Famous>>> = Transformations.switchMap(getFamousTri) {
        api.getFamousList()
    }

    fun toGetFamous() {
        getFamousTri.value = true
    }
}
