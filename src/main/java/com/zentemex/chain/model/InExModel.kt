/*
 * Pages payment details: inExModel stores pageNum and pageSize, then toGetInExPayDetails sets the
 * trigger. switchMap then builds the query map from those fields and switches getInExPayRes to a
 * new api.getMyPayMentDetail LiveData.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.InExDetailsBean

class InExModel : BaseViewModel(){
    private var pageSize: Int = 10
    private var pageNum: Int = 1

    fun inExModel(pageNum: Int, pageSize: Int) {
        this.pageNum = pageNum
        this.pageSize = pageSize
    }

    private val getMyPayDetailTri = MutableLiveData<Boolean>()
    /**
     * If inExModel was never called, the query uses page 1 with 10 items.
     */
    val getInExPayRes: LiveData<ApiResponse<InExDetailsBean>> = Transformations.switchMap(getMyPayDetailTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        api.getMyPayMentDetail(map)
    }

    fun toGetInExPayDetails() {
        getMyPayDetailTri.value = true
    }


}
