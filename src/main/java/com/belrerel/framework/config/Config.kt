/*
 * Holds server addresses, protocol page links and update details as one shared, mutable object,
 * and chooses the base URL for requests. getBaseUrl prefers an address saved in MMKV under
 * Constant.DOMAIN_URL. Otherwise it takes testUrl in a debug build and apiUrl in any other build.
 */
package com.belrerel.framework.config

import com.belrerel.framework.BaseApp
import com.belrerel.framework.utils.isApkInDebug
import com.tencent.mmkv.MMKV

class Config {

    /**
     * 开发服务器接口地址
     * */
    var devUrl = "http://dev-api.example/"

    /**
     * 测试服务器接口地址
     * */
    var testUrl = "http://test-api.example"

    /**
     * 正式服务器接口地址
     * */
    var apiUrl = "https://api.example"

    var serviceProtocol = "https://protocol.example/shops/settle/rule/21"
    var userProtocol = "https://protocol.example/shops/settle/rule/22"

    var updateContent = ""
    var lastVersion = ""
    var url = ""

    var isShow = false

    var needUpdate = false

    var forceUpdate = false

    var size = ""


    companion object {
        /**
         * Created on first access under a lock, so every caller gets the same instance and sees
         * the same field values.
         */
        val instance: Config by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = { Config() })
    }

    /**
     * 获取BaseUrl
     */
    fun getBaseUrl(): String? {
        val mv = MMKV.defaultMMKV()
        var url: String? = mv!!.getString(Constant.DOMAIN_URL, "")
        // An empty saved value counts as unset, so storing "" returns the address to the default
        // for the build type.
        if (url == null || url.isEmpty()) {
            url = if (isApkInDebug(BaseApp.context)) {
                testUrl
            }else{
                apiUrl
            }
        }
        return url
    }
}
