package com.belrerel.retrofit.entity

/**
 * @Description: 交易类型分页情况
 */
data class Page(
    var pageNum: Int,//当前页数
    var pageSize: Int,//当前页数数量
    var count: Int,//交易总量
    var hasNextPage: Int = 0,//下一页页数
    var data: MutableList<InExBean>,//交易详情
)
