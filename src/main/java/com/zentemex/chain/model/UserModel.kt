/*
 * Handles phone sign-up, login and verification-code sending. Setter methods write the shared
 * phone, verifyCode and type fields; each trigger makes switchMap build a request body from them
 * at that moment, so a setter must run before its trigger, and the last setter called decides the
 * phone any request uses.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertMapToBody
import com.belrerel.retrofit.entity.RegisterBean

class UserModel : BaseViewModel() {

    /**
     * Sent only by the verification-code request, as its "type" value; defaults to 0.
     */
    private var type = 0
    private var phone = ""
    private var verifyCode = ""

    private val getRegisterTrigger = MutableLiveData<Boolean>()
    private val getLoginTrigger = MutableLiveData<Boolean>()

    private val sendAccessMessageTrigger = MutableLiveData<Boolean>()

    val postRegister: LiveData<ApiResponse<RegisterBean>> = Transformations.switchMap(getRegisterTrigger) {
        val params = HashMap<String, String>()
        params["phone"] = phone
        params["verfiCode"] = verifyCode
        api.register(convertMapToBody(params)!!)
    }

    /**
     * Sends the same phone and verfiCode keys as registration; only the api call differs.
     */
    val postLoginRes: LiveData<ApiResponse<String>> = Transformations.switchMap(getLoginTrigger) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["verfiCode"] = verifyCode
        api.login(convertMapToBody(map)!!)
    }

    val postSendVerifyCode: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(sendAccessMessageTrigger) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["type"] = "$type"
        api.sendMessage(convertMapToBody(map)!!)
    }

    fun sendVerifyCode(phone: String, type: Int) {
        this.phone = phone
        this.type = type
    }

    fun registerModel(phone: String, verifyCode: String) {
        this.phone = phone
        this.verifyCode = verifyCode
    }

    fun loginModel(phone: String, verifyCode: String) {
        this.phone = phone
        this.verifyCode = verifyCode
    }

    /**
     * Setting true reruns switchMap on every call, so calling this again sends the request again.
     */
    fun toGetRegister() {
        getRegisterTrigger.value = true
    }

    fun toGetLogin() {
        getLoginTrigger.value = true
    }

    fun toGetSendVerifyCode() {
        sendAccessMessageTrigger.value = true
    }
}
