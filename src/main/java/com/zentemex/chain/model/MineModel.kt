/*
 * Wraps the profile screen's server calls, each exposed as a LiveData that runs its request again
 * whenever its Boolean trigger is set. Setter methods such as mineModel, artistInfoModel and
 * saveMyInfModel only store values in private fields. The trigger methods then start the request,
 * and the switchMap lambda reads those fields at that moment. So callers must set fields first and
 * trigger second, and a result must be observed for its request to run.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertMapToBody
import com.belrerel.retrofit.entity.CollectionBean
import com.belrerel.retrofit.entity.MyIndexBean
import com.belrerel.retrofit.entity.MySetBean
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MineModel : BaseViewModel() {

    /**
     * Written by uploadAvatar, userAvatarInfo and saveMyInfModel. It is read by uploadFileRes as a
     * file path, and sent as a plain string by uploadAvatarRes and postMyInfoSaveRes.
     */
    private var avatar = "" //图片url 也就是头像的url
    private var pageSize = 10 //每页长度展示长度10
    private var pageNum = 1 //页数
    private var name = ""//用户名称
    private var introduce = ""//个人简介
    private var artistDesc = ""//artistDesc	艺术家简介
    private var artistImage = ""//artistImage	艺术家封面

    /**
     * Each trigger method sets true on every call, and MutableLiveData dispatches even an
     * unchanged value, so repeated calls fire the request again.
     */
    private val postUploadFileTrigger = MutableLiveData<Boolean>()//上传图片请求
    private val upLoadAvatarTrigger = MutableLiveData<Boolean>()//保存上传头像的url
    private val getMyIndexTrigger = MutableLiveData<Boolean>()//获得个人首页
    private val getMyProductsTrigger = MutableLiveData<Boolean>()//获得个人收藏
    private val postMyInfoSaveTrigger = MutableLiveData<Boolean>()//保存个人资料
    private val postArtistInfoTrigger = MutableLiveData<Boolean>()//保存艺术家资料
    private val getMySetTrigger = MutableLiveData<Boolean>()//获取个人设置
    private val getAuthTokenTrigger = MutableLiveData<Boolean>()//获取实名认证
    private val getUpdateAuthStatusTrigger = MutableLiveData<Boolean>()//刷新是否实名认证
    private val getLedgerTrigger = MutableLiveData<Boolean>() //获取账单个数
    private val getRealNameAuthResTri = MutableLiveData<Boolean>()//刷新实名认证

    val uploadAvatarRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(upLoadAvatarTrigger) {
        val map: MutableMap<String, String> = HashMap()
        map["headImage"] = avatar
        api.upLoadAvatar(convertMapToBody(map)!!)
    }

    fun uploadAvatar(avatar: String) {
        this.avatar = avatar
    }

    /**
     * Uploads the file at the path held in avatar as the multipart part named file, keeping the
     * file's own name, so avatar must hold a local path before postUploadFile is called.
     */
    val uploadFileRes: LiveData<ApiResponse<String>> = Transformations.switchMap(postUploadFileTrigger) {
        //构建要上传的文件
        val file = File(avatar)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        api.uploadOssOriName(body)
    }

    val getMyIndexRes: LiveData<ApiResponse<MyIndexBean>> = Transformations.switchMap(getMyIndexTrigger) {
        api.getMyIndex()
    }

    /**
     * Uses whatever mineModel last stored, so with no earlier call it asks for page 1 with 10
     * items, and calling toGetMyProducts again without mineModel fetches the same page.
     */
    val getMyProductsRes: LiveData<ApiResponse<CollectionBean>> = Transformations.switchMap(getMyProductsTrigger) {
        val map: MutableMap<String, String> = HashMap()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        api.getMyProducts(map)
    }

    /**
     * An empty value leaves its key out, so avatar "", name "Ann", introduce "" gives the body
     * {name=Ann}, and with all three empty an empty map is still sent; the !! throws if
     * convertMapToBody returns null.
     */
    val postMyInfoSaveRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postMyInfoSaveTrigger) {
        val map = mutableMapOf<String, String>()
        if (avatar.isNotEmpty()) {
            map["avatar"] = avatar
        }
        if (name.isNotEmpty()) {
            map["name"] = name
        }
        if (introduce.isNotEmpty()) {
            map["introduce"] = introduce
        }
        api.postMyInfoSave(convertMapToBody(map)!!)
    }

    /**
     * Follows the same non-empty rule as postMyInfoSaveRes for the two artist fields, which
     * artistInfoModel sets together.
     */
    val postSaveArtistRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postArtistInfoTrigger) {

        val map = mutableMapOf<String, String>()
        if (artistDesc.isNotEmpty()) {
            map["artistDesc"] = artistDesc
        }
        if (artistImage.isNotEmpty()) {
            map["artistImage"] = artistImage
        }
        api.postArtistInfoSave(convertMapToBody(map)!!)
    }

    val getMySetRes: LiveData<ApiResponse<MySetBean>> = Transformations.switchMap(getMySetTrigger) {
        api.getMySet()
    }

    val getAuthToken: LiveData<ApiResponse<String>> = Transformations.switchMap(getAuthTokenTrigger) {
        api.getAuthToken()
    }

    val getUpdateAuthStatus: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getUpdateAuthStatusTrigger) {
        api.getUpdateAuthStatus()
    }

    val getLedgerRes: LiveData<ApiResponse<Number>> = Transformations.switchMap(getLedgerTrigger) {
        api.getLedger()
    }

    val getRealNameAuthRes: LiveData<ApiResponse<Any>> = Transformations.switchMap(getRealNameAuthResTri) {
        api.getRealNameAuthResult()
    }

    fun authTokenModel() {
        // Assigning value calls setValue, which must run on the main thread, so every trigger
        // method here is main-thread only.
        getAuthTokenTrigger.value = true
    }

    fun updateAuthStatus() {
        getUpdateAuthStatusTrigger.value = true
    }

    fun mySetModel() {
        getMySetTrigger.value = true
    }

    fun userAvatarInfo(avatar: String) {
        this.avatar = avatar
    }

    fun upLoadAvatar() {
        upLoadAvatarTrigger.value = true
    }

    /**
     * Only stores the paging values, and toGetMyProducts must follow for them to be used.
     */
    fun mineModel(pageNum: Int, pageSize: Int) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    fun artistInfoModel(artistDesc: String, artistImage: String) {
        this.artistDesc = artistDesc;
        this.artistImage = artistImage;
    }

    /**
     * Also replaces avatar, so a path stored earlier for postUploadFile is overwritten once this
     * runs.
     */
    fun saveMyInfModel(avatar: String, name: String, introduce: String) {
        this.avatar = avatar
        this.name = name
        this.introduce = introduce
    }

    fun postUploadFile() {
        postUploadFileTrigger.value = true
    }

    fun getMyIndex() {
        getMyIndexTrigger.value = true
    }

    fun postArtistSave() {
        postArtistInfoTrigger.value = true
    }

    fun toGetMyProducts() {
        getMyProductsTrigger.value = true
    }

    fun postMyInfoSave() {
        postMyInfoSaveTrigger.value = true
    }

    fun toGetLedger() {
        getLedgerTrigger.value = true
    }

    fun toGetRealNameAuth() {
        getRealNameAuthResTri.value = true
    }

}
