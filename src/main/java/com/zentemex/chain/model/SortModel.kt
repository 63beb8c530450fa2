/*
 * Loads a paged, sorted artist list and sends an artist follow request. Setters store parameters
 * in fields, and each trigger makes switchMap build its call from them, so setters must run first.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertStringToBody
import com.belrerel.retrofit.entity.ArtistSortBean

class SortModel : BaseViewModel() {

    private var pageSize = 10
    private var pageNum = 1
    private var sortBy = 1
    private var userId = ""
    private var id = -1

    private val getArtistSortTri = MutableLiveData<Boolean>()
    private val postArtistAttentionTri = MutableLiveData<Boolean>()

    /**
     * Each trigger set reruns this, even with the same true value; sortModel(2, 10, 1) then
     * toGetArtistSort() sends pageNum "2", pageSize "10", sortBy "1".
     */
    val getArtistSortRes: LiveData<ApiResponse<ArtistSortBean>> = Transformations.switchMap(getArtistSortTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = "$pageNum"
        map["pageSize"] = "$pageSize"
        map["sortBy"] = "$sortBy"
        api.getArtistSort(map)
    }

    val postArtistAttentionRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postArtistAttentionTri) {
        // Without a prior attentionModel call, id stays -1 and that is what gets sent.
        api.artistFollow(convertStringToBody(id.toString())!!)
    }

    fun sortModel(pageNum: Int, pageSize: Int, sortBy: Int) {
        this.pageNum = pageNum
        this.pageSize = pageSize
        this.sortBy = sortBy
    }

    fun attentionModel(id: Int) {
        this.id = id
    }

    fun toPostAttention() {
        postArtistAttentionTri.value = true
    }

    fun toGetArtistSort() {
        getArtistSortTri.value = true
    }
}
