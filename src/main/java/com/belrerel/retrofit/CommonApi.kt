/*
 * Declares the app's HTTP endpoints as a Retrofit service interface and builds its implementation
 * in the companion's get(). Each request passes through the OkHttp client assembled there, with
 * HeaderInterceptor added before ErrorHandlerInterceptor. Gson parses the response body into
 * ApiResponse of the declared type. LiveDataCallAdapterFactory then turns the Call into a LiveData
 * that sends the request only once something observes it. Read endpoints take a string map that
 * Retrofit appends as query parameters. Write endpoints take a prepared RequestBody, an
 * AddAddressDetails object that Gson serializes, or a multipart file part.
 */
package com.belrerel.retrofit

import androidx.lifecycle.LiveData
import com.belrerel.framework.config.Config
import com.belrerel.retrofit.Interceptor.ErrorHandlerInterceptor
import com.belrerel.retrofit.Interceptor.HeaderInterceptor
import com.belrerel.retrofit.entity.AddAddressDetails
import com.belrerel.retrofit.entity.AddressInfoBean
import com.belrerel.retrofit.entity.ArtistDetailsBean
import com.belrerel.retrofit.entity.ArtistSortBean
import com.belrerel.retrofit.entity.BannerBean
import com.belrerel.retrofit.entity.BargainBean
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.ClassificationBean
import com.belrerel.retrofit.entity.CollectionBean
import com.belrerel.retrofit.entity.CommodityBean
import com.belrerel.retrofit.entity.Famous
import com.belrerel.retrofit.entity.InExDetailsBean
import com.belrerel.retrofit.entity.MineImageBean
import com.belrerel.retrofit.entity.MyIndexBean
import com.belrerel.retrofit.entity.MyOrderBean
import com.belrerel.retrofit.entity.MySellBean
import com.belrerel.retrofit.entity.MySetBean
import com.belrerel.retrofit.entity.OrderInfoBean
import com.belrerel.retrofit.entity.ProductInfoBean
import com.belrerel.retrofit.entity.RegisterBean
import com.belrerel.retrofit.entity.UpdateBean
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.QueryMap
import java.util.concurrent.TimeUnit

/**
 * Every method must return LiveData<ApiResponse<X>> with a concrete X. The only call adapter
 * registered declines any other raw type and throws for other type arguments, so a differently
 * shaped method fails when Retrofit first builds it.
 */
interface CommonApi {

    /**
     * No parameters; the request carries only what the client's interceptors add.
     */
    @GET("api/index/checkUpdate")
    fun checkUpdate(): LiveData<ApiResponse<UpdateBean>>

    //登录
    @POST("api/user/login")
    fun login(@Body requestBody: RequestBody): LiveData<ApiResponse<String>>

    //发送验证码
    @POST("api/sendMessage/sendAccessMessage")
    fun sendMessage(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>//sendMessage

    //    注册
    @POST("api/user/register")//Register
    fun register(@Body requestBody: RequestBody): LiveData<ApiResponse<RegisterBean>>


    //   首页
    @GET("api/index/bannerList")
    fun getMainBanner(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<List<BannerBean>>>

    //    首页
    @GET("api/index/refereeArtists")
    fun getFamousList(): LiveData<ApiResponse<List<Famous>>>//获取名人堂的数据

    //    类别
    @GET("api/type/list")
    fun getClassification(): LiveData<ApiResponse<List<ClassificationBean>>>

    /**
     * Shares the CollectionBean result type with getClassificationList, getProductList and
     * getMyProducts, so all four responses parse into the same structure.
     */
    @GET("api/index/refereeProducts")
    fun getCollectionList(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<CollectionBean>>

    //  分类里面的列表
    @GET("api/product/productList")
    fun getClassificationList(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<CollectionBean>>


    //    搜索
    //接口：搜索接口
    //请求方式：get
    @GET("api/index/searchProduct")
    fun getSearchCommodity(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<CommodityBean>>

    //    搜索
     @GET("api/index/searchArtist")
     fun getSearchArtist(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<ArtistSortBean>>

    //艺术家的作品
    @GET("api/artist/productList")
    fun getProductList(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<CollectionBean>>
    //    我的
    @GET("api/my/index")
    fun getMyIndex(): LiveData<ApiResponse<MyIndexBean>>

    /**
     * Each map entry becomes one query parameter, sent as key=value in the map's iteration order.
     * An empty map sends the bare path.
     */
    @GET("api/artist/list")
    fun getArtistSort(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<ArtistSortBean>>//艺术家

    @GET("api/artist/detail")
    fun getArtistDetails(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<ArtistDetailsBean>>//艺术家的详情

    @GET("api/product/productInfo")
    fun getProductInfo(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<ProductInfoBean>>//商品

    // 实名认证
    @GET("api/auth/getAuthToken")
    fun getAuthToken(): LiveData<ApiResponse<String>>

    //接口：我的——设置
    //请求方式：get
    @GET("api/my/set")
    fun getMySet(): LiveData<ApiResponse<MySetBean>>

    @POST("api/user/logout")
    fun logOut(): LiveData<ApiResponse<Boolean>>

    @GET("api/product/myProductList")
    fun getMySell(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<MySellBean>>//商品

    //    地址列表
    @GET("api/address/addressList")
    fun getAddressInfoList(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<AddressInfoBean>>

    /**
     * The AddAddressDetails object is serialized to JSON by GsonConverterFactory instead of being
     * passed as a prepared RequestBody. getAddressDetails returns the same type, so a fetched
     * address can be changed and sent back through postEditAddress.
     */
    @POST("api/address/add")
    fun postAddAddress(@Body requestBody: AddAddressDetails): LiveData<ApiResponse<Boolean>>

    //    地址详情
    @GET("api/address/detail")
    fun getAddressDetails(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<AddAddressDetails>>


    /**
     * Same query-map pattern as the other list endpoints; any paging or filter keys must come from
     * the caller's map.
     */
    @GET("api/my/myProducts")
    fun getMyProducts(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<CollectionBean>>

    /**
     * The caller builds the RequestBody, including its media type, so its content is not checked
     * here.
     */
    @POST("api/my/artistSave")
    fun postArtistInfoSave(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>

    @POST("api/my/mySave")
    fun postMyInfoSave(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>


    /**
     * Parsed into InExDetailsBean rather than the shared CollectionBean.
     */
    @GET("api/my/myPayMentDetail")
    fun getMyPayMentDetail(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<InExDetailsBean>>//收入详情

    /**
     * Declared as PUT, and the path is resolved against the same base URL as every other endpoint.
     */
    @PUT("login/updateHeadImg")
    fun upLoadAvatar(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>

    @Multipart
    @POST("api/global/upload/video")
    fun uploadOssOriName(@Part file: MultipartBody.Part): LiveData<ApiResponse<String>>
    //订单详情
    @GET("api/product/mySellInfo")
    fun getMySellInfo(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<OrderInfoBean>>

    //接口：我的——实名认证结果获取
    //请求方式：get
    @GET("api/auth/getAuthResult")
    fun getRealNameAuthResult(): LiveData<ApiResponse<Any>>
    //修改实名认证状态
    //请求方式：post
    @POST("api/auth/updateAuthStatus")
    fun getUpdateAuthStatus(): LiveData<ApiResponse<Boolean>>
    /**
     * Sends its parameters in the query string of a GET and gets back only a Boolean result.
     */
    @GET("api/product/updateStatus")
    fun getUpdateSelf(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<Boolean>>

    //订单详情
    @GET("api/order/orderInfo")
    fun getOrderInfo(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<OrderInfoBean>>


     //我的订单
    @GET("api/order/list")
    fun getMyOrderList(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<MyOrderBean>>

    // 购买定金的查询
    @GET("api/product/getDepositStatus")
    fun getDepositStatus(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<Boolean>>

    //参与
    @GET("api/product/productPriceDetail")
    fun getProductPriceDetail(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<BargainBean>>

    //给价
    @POST("api/product/productPrice")
    fun postProductPrice(@Body requestBody: RequestBody): LiveData<ApiResponse<String>>

    //    投资人接单
    @POST("api/order/buy")
    fun getOrderBuy(@Body requestBody: RequestBody): LiveData<ApiResponse<String>>

    //定金支付
    @POST("api/product/getDeposit")
    fun postDeposit(): LiveData<ApiResponse<String>>

    //定金支付
    @GET("api/order/payDepositCash")
    fun getPayDepositCash(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<ChainPayBean>>

    //    chain 支付
    @POST("api/product/chainPay")
    fun postChainPay(@Body requestBody: RequestBody): LiveData<ApiResponse<ChainPayBean>>

    //    重试         chain支付的状态
    @POST("api/product/chainPayUpdate")
    fun postChainPayRetry(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>


    //  删除地址
    @POST("api/address/delete")
    fun postDeleteAddress(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>

    //    设置默认地址
    @POST("api/address/defaultAddress")
    fun postDefaultAddress(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>

    //    修改地址
    @POST("api/address/modify")
    fun postEditAddress(@Body requestBody: AddAddressDetails): LiveData<ApiResponse<Boolean>>

    //选择拒绝原因
    @GET("api/product/selectReason")
    fun getSelectReason(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<String>>

    //创作馆投资人确认提货
    @GET("api/order/confirmReceipt")
    fun getConfirmReceipt(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<Boolean>>

    //撤销订单
    @GET("api/order/cancelOrder")
    fun getCancelOrder(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<Boolean>>

    //我的帐本
    @GET("api/user/getLedger")
    fun getLedger(): LiveData<ApiResponse<Number>>

    //添加快递单号
    @POST("api/product/saveExpressNo")
    fun saveExpressNo(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>

    //chain 重新支付
    @POST("api/product/chainPayUpdate")
    fun postChainPayUpdate(@Body requestBody: RequestBody): LiveData<ApiResponse<ChainPayBean>>

    //    chain支付结果查询
    @GET("api/order/checkPay")
    fun getPayResult(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<Boolean>>

    //删除订单
    @GET("api/order/deleteOrder")
    fun getDeleteOrder(@QueryMap map: Map<String, String> ): LiveData<ApiResponse<Boolean>>

    /**
     * Only the map's entries are sent, and the result is reduced to a Boolean.
     */
    @GET("api/user/getOpenId")
    fun getWeiXinAuth(@QueryMap map: Map<String, String>): LiveData<ApiResponse<Boolean>>

    /**
     * Same multipart form as uploadOssOriName, but the response parses into MineImageBean instead
     * of a String.
     */
    @Multipart
    @POST("api/product/uploadFile")
    fun uploadMineImage(@Part file: MultipartBody.Part): LiveData<ApiResponse<MineImageBean>>
    //下单支付发起支付
    @POST("api/order/pay")
    fun getOrderPay(@Body requestBody: RequestBody): LiveData<ApiResponse<ChainPayBean>>

    /**
     * Takes a caller-built body like the other POST endpoints and returns only a Boolean.
     */
    @POST("api/artist/follow")
    fun artistFollow(@Body requestBody: RequestBody): LiveData<ApiResponse<Boolean>>
    /**
     * Holds no instance, so each get() call builds everything from scratch.
     */
    companion object {
        // Every call creates a new OkHttpClient, each with its own connection pool and dispatcher,
        // plus a new Retrofit and proxy. Callers that call this repeatedly do not share
        // connections.
        fun get(): CommonApi {
            // Connect and read time out after 30 seconds and writes after 60. When a timeout
            // expires it surfaces in LiveDataCallAdapter as SocketTimeoutException, and the
            // observer receives the interruption message.
            val httpBuilder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
            // Application interceptors run in the order they are added. HeaderInterceptor sees
            // each request before ErrorHandlerInterceptor, and ErrorHandlerInterceptor sees each
            // response first on the way back.
            httpBuilder.addInterceptor(HeaderInterceptor())
            // Added second, so it wraps the network call nearest to the server.
            httpBuilder.addInterceptor(ErrorHandlerInterceptor())
            // Retrofit requires the base URL to end with a slash. The relative paths above, which
            // have no leading slash, are appended to its path. LiveDataCallAdapterFactory is the
            // only call adapter, so it decides every method's return handling.
            val retrofit = Retrofit.Builder()
                .baseUrl(Config.instance.getBaseUrl())
                .client(httpBuilder.build())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Returns a dynamic proxy. Each method is parsed and checked by the call adapter the
            // first time it is invoked, not at this point.
            return retrofit.create(CommonApi::class.java)
        }
    }
}
