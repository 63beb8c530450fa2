package com.belrerel.framework.utils

/**
 * desc   : 输入校验
 */
object ValidateUtil {

    /**
     * 大陆手机号: 11 位, 以 1 开头, 第二位 3–9
     */
    fun isMobileNO(mobile: String?): Boolean = mobile != null && Regex("^1[3-9]\\d{9}$").matches(mobile)
}
