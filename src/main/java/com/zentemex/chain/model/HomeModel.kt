/*
 * Runs four independent requests, each with its own Boolean trigger and switchMap result, so
 * setting a trigger switches only its matching LiveData to a new api call. Banner and advertise
 * both call getMainBanner with the shared type field, so homeModel must set type first. The two
 * differ only in which stream receives the response.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.BannerBean
import com.belrerel.retrofit.entity.MySetBean
import com.belrerel.retrofit.entity.UpdateBean

class HomeModel : BaseViewModel(){

    /**
     * Read when a trigger fires, so changing it affects only later requests.
     */
    private var type : String = ""
    fun homeModel(type: String) {
        this.type = type
    }

    private val getBannerTrigger = MutableLiveData<Boolean>()
    val getBannerRes: LiveData<ApiResponse<List<BannerBean>>> = Transformations.switchMap(getBannerTrigger) {
        val map = HashMap<String, String>()
        map["type"] = type
        api.getMainBanner(map)
    }

    fun toGetMainBanner() {
        getBannerTrigger.value = true
    }

    //加载广告图
    private val getAdvertiseTrigger = MutableLiveData<Boolean>()
    val getAdvertiseRes: LiveData<ApiResponse<List<BannerBean>>> = Transformations.switchMap(getAdvertiseTrigger) {
        val map = HashMap<String, String>()
        map["type"] = type
        api.getMainBanner(map)
    }

    fun toGetAdvertise() {
        getAdvertiseTrigger.value = true
    }
    
    //获取个人信息设置
    private val getMySetTrigger = MutableLiveData<Boolean>()
    val getMySetRes: LiveData<ApiResponse<MySetBean>> = Transformations.switchMap(getMySetTrigger) {
        api.getMySet()
    }
    
    /**
     * This sets the trigger, so it starts the settings request like the to… methods do.
     */
    fun mySetModel(){
        getMySetTrigger.value = true
    }

    //获取更新版本
    private val getUpdateVersionTri = MutableLiveData<Boolean>()
    val getUpdateVersion: LiveData<ApiResponse<UpdateBean>> = Transformations.switchMap(getUpdateVersionTri) {
        api.checkUpdate()
    }

    fun toGetUpdateVersion(){
        getUpdateVersionTri.value = true
    }
}
