/*
 * Stores paging, product and status parameters and turns each trigger call into a LiveData-wrapped
 * API request through switchMap. Callers set the fields with a mySellModel overload, then call the
 * matching trigger; the request reads the fields as they stand when it runs. productId is shared
 * by the update and reason requests.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.MySellBean

class MySellModel : BaseViewModel() {
    private var pageSize: Int = 10
    private var pageNum: Int = 1
    private var type: String = ""
    private var productId: String = ""
    /**
     * Defaults to "0" and is sent by getUpdateSelfRes until the two-argument overload replaces it.
     */
    private var status: String = "0"


    fun mySellModel(pageNum: Int, pageSize: Int, type: String) {
        this.pageNum = pageNum
        this.pageSize = pageSize
        this.type = type
    }

    fun mySellModel(productId: String, status: String) {
        this.productId = productId
        this.status = status
    }

    /**
     * Replaces only productId, so a status set earlier still applies to the next update request.
     */
    fun mySellModel(productId: String) {
        this.productId = productId
    }

    private val getMySellTri = MutableLiveData<Boolean>()

    fun toGetMySell() {
        getMySellTri.value = true
    }

    private val getUpdateSelfTri = MutableLiveData<Boolean>()
    fun toGetUpdateSelf() {
        getUpdateSelfTri.value = true
    }

    private val getSelectReasonTri = MutableLiveData<Boolean>()
    fun toGetSelectReason() {
        getSelectReasonTri.value = true
    }


    /**
     * Evaluated only while getMySellRes is observed; a later trigger replaces the previous
     * request's LiveData.
     */
    val getMySellRes: LiveData<ApiResponse<MySellBean>> = Transformations.switchMap(getMySellTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()

        // type is always sent, even when empty, whereas MyOrderModel drops an empty type.
        map["type"] = type

        api.getMySell(map)
    }

    val getUpdateSelfRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getUpdateSelfTri) {
        val map = HashMap<String, String>()
        map["productId"] = productId
        map["status"] = status
        api.getUpdateSelf(map)
    }


    val getSelectReasonRes: LiveData<ApiResponse<String>> = Transformations.switchMap(getSelectReasonTri) {
        val map = HashMap<String, String>()
        map["productId"] = productId
        api.getSelectReason(map)
    }

}
