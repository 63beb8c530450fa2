/*
 * Keeps the token, private key, user name and verification flag in one lazily created instance,
 * mirrored in MMKV. The init block loads the stored values once. The single-field setters update
 * memory and storage together, while setUserInfo changes memory only, and clean resets the values.
 * Reads come from memory alone.
 */
package com.belrerel.retrofit.entity

import android.text.TextUtils
import com.tencent.mmkv.MMKV

/**
 * 用户信息类（单例）
 */
class UserInfo private constructor() {
    private var token: String? = ""
    private var privateKey: String? = ""
    private var address: String? = ""
    private var verifyStatus: Boolean = false
    private var userName: String? = ""

    /**
     * Only the in-memory fields change here, so a later process start reloads whatever MMKV still
     * holds.
     */
    fun setUserInfo(registerBean: RegisterBean) {
        instance.privateKey = registerBean.privateKey
        instance.token = registerBean.token
    }

    /**
     * This runs once, on the first read of instance, so MMKV must already be initialized by then.
     */
    init {
        token = MMKV.defaultMMKV()!!.decodeString("USER_TOKEN", "")
        privateKey = MMKV.defaultMMKV()!!.decodeString("PRIVATE_KEY", "")
        address = MMKV.defaultMMKV()!!.decodeString("ADDRESS", "")
        userName = MMKV.defaultMMKV()!!.decodeString("USER_NAME", "")
        verifyStatus = MMKV.defaultMMKV()!!.decodeBool("verify_status", false)
    }

    fun setPrivateKey(privateKey: String) {
        this.privateKey = privateKey
        MMKV.defaultMMKV()!!.encode("PRIVATE_KEY", privateKey)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one gives false.
     */
    fun isPrivateKey(): Boolean {
        return !TextUtils.isEmpty(privateKey)
    }

    fun setVerifyStatus(status: Boolean) {
        this.verifyStatus = status
        MMKV.defaultMMKV()!!.encode("verify_status", status)
    }

    fun getVerifyStatus(): Boolean {
        return verifyStatus
    }

    fun setToken(token: String) {
        this.token = token
        MMKV.defaultMMKV()!!.encode("USER_TOKEN", token)
    }

    fun getToken(): String {
        return token!!
    }

    fun setUserName(userName: String) {
        this.userName = userName
        MMKV.defaultMMKV()!!.encode("USER_NAME", userName)
    }

    fun getUserName(): String? {
        return userName
    }

    fun getPrivateKey(): String? {
        return privateKey
    }

    val isLogin: Boolean
        get() = !TextUtils.isEmpty(token)

    /**
     * Clears the token, private key and verification flag in storage as well as in memory, so the
     * next process start finds the user logged out.
     */
    fun clean() {
        MMKV.defaultMMKV()!!.encode("USER_TOKEN", "")
        MMKV.defaultMMKV()!!.encode("PRIVATE_KEY", "")
        MMKV.defaultMMKV()!!.encode("verify_status", false)
        token = ""
        privateKey = ""
        // The address and userName values stored in MMKV are not touched here, so init reloads
        // them on the next start.
        address = ""
        verifyStatus = false
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first readers share one instance, so init runs at most
         * once.
         */
        val instance: UserInfo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserInfo() }
    }
}
