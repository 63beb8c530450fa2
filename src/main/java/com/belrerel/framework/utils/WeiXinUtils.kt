package com.belrerel.framework.utils

/**
 * WeChat open-platform settings of the app.
 */
object WeiXinUtils {

    /**
     * The app id the app registers with the WeChat SDK for sign-in (SendAuth). Payments register
     * with the appid their prepay order carries instead.
     */
    private const val WX_APP_ID = "wx0000000000000000"

    fun getWxAppId(): String = WX_APP_ID
}
