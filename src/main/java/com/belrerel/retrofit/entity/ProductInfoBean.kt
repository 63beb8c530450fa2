package com.belrerel.retrofit.entity

import java.io.Serializable

/**
 * Serializable with no declared serialVersionUID, so one is computed from the class shape, and
 * adding or removing a field breaks reading older serialized copies. Each TraceabilityBean in
 * traceList must also be Serializable, or writing throws NotSerializableException. This is not a
 * data class, so equality is by identity.
 */
class ProductInfoBean(
        var id: Int,                        //ID
        var productName: String,            //标题
        var userName: String,               //艺术家姓名
        var userIntroduce: String,          // 个人简介
        var model: String,                  //标识
        var type: String,                   //主类别
        var childType: String,              //次类别
        var code: String,                   //体检号编码
        var fileHash: String,               //哈希
        var img: String,                    //展示图
        var mainImageAli: String,           //主图
        var priceType: String,              //定价模式
        var userId: Int,                    //用户id
        var userAvatar: String,             //用户头像
        var year: String,                   //画出时间
        var length: String,                 //长度
        var width: String,                  //宽度
        var shape: String,                  //画面形式
        var chainType: String,              //交易链类型
        var price: String,                  //价格
        var productCount: String,           //藏品数量
        var productIntroduce: String,       //藏品简介
        var txHash: String,                 //交易hash
        var certTime: String,               //认证时间
        var isFollow: Boolean,              //是否关注该画家
        var isOwner: Boolean,               //是否持有者
        var cutPriceStatus: Boolean,        //是否正在降价
        var cutPrice: String,               //降价金额
        var traceList: MutableList<TraceabilityBean>,//溯源信息
        var judicialId: String,             //鉴定证书ID
        var isSole: Boolean//是否独家
) : Serializable
