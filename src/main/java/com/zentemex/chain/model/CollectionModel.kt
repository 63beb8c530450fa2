/*
 * Runs two paged list queries that share the pageNum, pageSize and id fields. A collectionModel
 * overload stores the parameters, then toGetCollection or toGetCertified sets a Boolean trigger.
 * switchMap then builds the query map from the current fields and switches the result LiveData to
 * the api call. Call the setter before the trigger, because the fields are read only when the
 * trigger fires.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.CollectionBean

class CollectionModel : BaseViewModel(){
    private var pageSize: Int = 10
    private var pageNum: Int = 1
    private var id : String = ""

    /**
     * Updates paging only, and id keeps whatever the three-argument overload last stored.
     */
    fun collectionModel(pageNum: Int, pageSize: Int) {
        this.pageNum = pageNum
        this.pageSize = pageSize
    }

    private val getCollectionTrigger = MutableLiveData<Boolean>()
    val getCollectionRes: LiveData<ApiResponse<CollectionBean>> = Transformations.switchMap(getCollectionTrigger) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        api.getCollectionList(map)
    }

    fun toGetCollection() {
        // setValue must run on the main thread, and setting true again still re-fires because
        // LiveData emits on every set.
        getCollectionTrigger.value = true
    }

    fun collectionModel(id: String, pageNum: Int, pageSize: Int){
        this.id = id
        this.pageNum = pageNum
        this.pageSize = pageSize
    }

    private val getCertifiedTrigger = MutableLiveData<Boolean>()
    val getCertifiedProductRes: LiveData<ApiResponse<CollectionBean>> = Transformations.switchMap(getCertifiedTrigger) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["id"] = id
        api.getProductList(map)
    }

    fun toGetCertified() {
        getCertifiedTrigger.value = true
    }
}
