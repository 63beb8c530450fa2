/*
 * View model for two category requests: a parameterless classification list, and a paged item list
 * filtered by child id. Each request is started by setting a private Boolean LiveData, which
 * re-runs its switchMap. The API's LiveData result is then exposed to observers of the matching
 * …Res property.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.ClassificationBean
import com.belrerel.retrofit.entity.CollectionBean

class ClassificationModel : BaseViewModel() {
    private val getClassificationListTri = MutableLiveData<Boolean>()
    private val getClassificationTri = MutableLiveData<Boolean>()

    /**
     * If classificationModel is never called, childId is sent literally as "-1", and paging stays
     * at page 1 of 10.
     */
    private var childId = -1
    private var pageSize = 10
    private var pageNum = 1

    fun classificationModel(childId: Int, pageNum: Int, pageSize: Int) {
        this.childId = childId
        this.pageNum = pageNum
        this.pageSize = pageSize
    }

    /**
     * Takes no parameters, so toGetClassification needs no setup beforehand.
     */
    val getClassificationRes: LiveData<ApiResponse<List<ClassificationBean>>> = Transformations.switchMap(getClassificationTri) {
        api.getClassification()
    }
    val getClassificationListRes: LiveData<ApiResponse<CollectionBean>> = Transformations.switchMap(getClassificationListTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        // Example: childId 5, pageNum 2 and pageSize 10 send {pageNum=2, pageSize=10, childId=5}.
        map["childId"] = childId.toString()
        api.getClassificationList(map)
    }

    fun toGetClassification() {
        getClassificationTri.value = true
    }

    fun toGetClassificationList() {
        getClassificationListTri.value = true
    }
}
