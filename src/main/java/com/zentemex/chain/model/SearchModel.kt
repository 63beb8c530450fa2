/*
 * Keeps one set of paging and keyword values shared by the artist search and the commodity search.
 * Each trigger starts its request through switchMap, reading whatever searchModel last stored. Set
 * the values first, then trigger; otherwise the defaults (page 1, size 10, empty keyWord) are
 * sent.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.ArtistSortBean
import com.belrerel.retrofit.entity.CommodityBean

class SearchModel : BaseViewModel() {
    private var pageSize: Int = 10
    private var pageNum: Int = 1
    private var keyWord: String = ""
    /**
     * Stores values only; nothing is requested until a trigger is called.
     */
    fun searchModel(pageNum: Int, pageSize: Int, keyWord: String) {
        this.pageNum = pageNum
        this.pageSize = pageSize
        this.keyWord = keyWord
    }

    private val getSearchAuthorTri = MutableLiveData<Boolean>()

    fun toGetSearchAuthor() {
        getSearchAuthorTri.value = true
    }

    private val getSearchCommodityTri = MutableLiveData<Boolean>()

    fun toGetCommodity() {
        getSearchCommodityTri.value = true
    }

    /**
     * Emits only while observed; a new trigger replaces any earlier request's LiveData, so a late
     * older result is dropped.
     */
    val getArtistSortRes: LiveData<ApiResponse<ArtistSortBean>> = Transformations.switchMap(getSearchAuthorTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["keyWord"] = keyWord

        api.getSearchArtist(map)
    }

    val getCommodityRes: LiveData<ApiResponse<CommodityBean>> = Transformations.switchMap(getSearchCommodityTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["keyWord"] = keyWord
        api.getSearchCommodity(map)
    }
}
