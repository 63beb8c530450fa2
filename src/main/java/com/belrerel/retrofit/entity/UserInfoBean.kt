/*
 * Plain holder for a user's avatar, id, full and starred phone, and realStatus.
 */
package com.belrerel.retrofit.entity

class UserInfoBean(
        var headImg: String,//头像地址
        var id: Int,
        var phone: String,//手机号码
        var oriPhone: String,//加星手机号码
        var realStatus: Int,
)
