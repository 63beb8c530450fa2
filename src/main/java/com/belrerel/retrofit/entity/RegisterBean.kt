package com.belrerel.retrofit.entity

/**
 * @Description: 注册返回的实体类
 */
data class RegisterBean(
    var privateKey: String,
    var token: String,
)
