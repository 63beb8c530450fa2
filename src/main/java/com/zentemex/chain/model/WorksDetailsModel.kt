/*
 * A view model that runs the work-detail screen's network requests: product info, bargaining,
 * buying, deposits, payment result, follow and auth checks. Each request pairs a private
 * MutableLiveData<Boolean> trigger with a public LiveData built by Transformations.switchMap, so
 * setting the trigger calls the api and passes the response to observers. The request parameters
 * come from private fields (productId, type, price, orderId, id) that the setter-style methods
 * fill. A setter must therefore run before its trigger, and productId is shared by six requests.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertMapToBody
import com.belrerel.retrofit.convertStringToBody
import com.belrerel.retrofit.entity.BargainBean
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.OrderInfoBean
import com.belrerel.retrofit.entity.ProductInfoBean

class WorksDetailsModel : BaseViewModel() {


    /**
     * Starts empty, so any request fired before a setter sends an empty productId.
     */
    private var productId: String = ""
    /**
     * The one-argument overload leaves type unchanged, so an earlier type stays in effect for the
     * buy request.
     */
    fun worksDetailsModel(productId: String) {
        this.productId = productId
    }

    private val getWorksDetailsTri = MutableLiveData<Boolean>()
    /**
     * The lambda reads productId when the trigger fires, not when this LiveData is built, so
     * changing productId and triggering again queries the new product.
     */
    val getWorksDetailsRes: LiveData<ApiResponse<ProductInfoBean>> = Transformations.switchMap(getWorksDetailsTri) {
        val params = HashMap<String, String>()
        params["productId"] = productId
        api.getProductInfo(params)
    }
    fun toGetWorksDetails(){
        // setValue must run on the main thread. Each assignment, even of the same true value,
        // makes switchMap call the lambda again and replace its source.
        getWorksDetailsTri.value = true
    }
    private var price: String = ""
    private var type: String = ""
    /**
     * Sets type, which is read only by the buy request at 118.
     */
    fun worksDetailsModel(productId: String,type:String) {
        this.productId = productId
        this.type = type
    }
    /**
     * Overwrites the shared productId as well, so later product-info, record, buy and deposit
     * requests use this product.
     */
    fun bargainModel(price: String,productId: String) {
        this.price = price
        this.productId = productId
    }
    private val getBargainTri = MutableLiveData<Boolean>()
    val getBargainRes: LiveData<ApiResponse<String>> = Transformations.switchMap(getBargainTri) {
        val map = HashMap<String, String>()
        map["price"] = price
        map["productId"] = productId
        val body = convertMapToBody(map)
        // The non-null assertion throws if convertMapToBody returns null.
        api.postProductPrice(body!!)
    }
    fun toGetBargain(){
        getBargainTri.value = true
    }

    private var orderId: String = ""
    private val getPayResultTri = MutableLiveData<Boolean>()
    /**
     * orderId feeds both the pay-result request and the order-info request at 109.
     */
    fun payResultModel(orderId: String) {
        this.orderId = orderId
    }
    val getPayResultRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getPayResultTri) {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        api.getPayResult(params)
    }
    fun toGetPayResult(){
        getPayResultTri.value = true
    }

    private val getBargainRecordTri = MutableLiveData<Boolean>()
    val getBargainRecordRes: LiveData<ApiResponse<BargainBean>> = Transformations.switchMap(getBargainRecordTri) {
        val params = HashMap<String, String>()
        params["productId"] = productId
        api.getProductPriceDetail(params)
    }
    fun toGetBargainRecord(){
        getBargainRecordTri.value = true
    }

    private val getAuthTokenTrigger = MutableLiveData<Boolean>()
    /**
     * Takes no parameters, so no setter is needed before authTokenModel fires it.
     */
    val getAuthToken: LiveData<ApiResponse<String>> = Transformations.switchMap(getAuthTokenTrigger) {
        api.getAuthToken()
    }
    fun authTokenModel() {
        getAuthTokenTrigger.value = true
    }

    private val getUpdateAuthStatusTrigger = MutableLiveData<Boolean>()
    val getUpdateAuthStatus: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getUpdateAuthStatusTrigger) {
        api.getUpdateAuthStatus()
    }
    fun updateAuthStatus() {
        getUpdateAuthStatusTrigger.value = true
    }
    /**
     * 关注
     */
    private var id: Int = -1
    private val postArtistAttentionTri = MutableLiveData<Boolean>()
    /**
     * Until this runs, id stays -1, and the follow request sends "-1".
     */
    fun attentionModel(id: Int) {
        this.id = id
    }
    val postArtistAttentionRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postArtistAttentionTri) {
        // The id travels as a plain string body rather than a key-value map.
        val body = convertStringToBody(id.toString())
        api.artistFollow(body!!)
    }
    fun toPostAttention(){
        postArtistAttentionTri.value = true
    }
    private val getOrderInfoTri = MutableLiveData<Boolean>()
    val getOrderInfoRes: LiveData<ApiResponse<OrderInfoBean>> = Transformations.switchMap(getOrderInfoTri) {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        api.getOrderInfo(params)
    }
    fun toGetOrderInfo(){
        getOrderInfoTri.value = true
    }
    private val getOrderBuyTri = MutableLiveData<Boolean>()
    val getOrderBuyRes: LiveData<ApiResponse<String>> = Transformations.switchMap(getOrderBuyTri) {
        val map = HashMap<String, String>()
        map["productId"] = productId
        // type is empty unless the two-argument worksDetailsModel ran first.
        map["type"] = type
        val body = convertMapToBody(map)
        api.getOrderBuy(body!!)
    }
    fun toGetOrderBuy(){
        getOrderBuyTri.value = true
    }

    private val postDepositTri = MutableLiveData<Boolean>()
    val postDepositRes: LiveData<ApiResponse<String>> = Transformations.switchMap(postDepositTri) {
        // Sends no product or order field.
        api.postDeposit()
    }
    fun toPostDeposit(){
        postDepositTri.value = true
    }
    private val getPayDepositTri = MutableLiveData<Boolean>()
    val getPayDepositRes: LiveData<ApiResponse<ChainPayBean>> = Transformations.switchMap(getPayDepositTri) {
        val params = HashMap<String, String>()
        params["productId"] = productId
        // Deposit payment and deposit status both key on the same shared productId.
        api.getPayDepositCash(params)
    }
    fun toGetPayDeposit(){
        getPayDepositTri.value = true
    }
    private val getDepositStatusTri = MutableLiveData<Boolean>()
    val getDepositStatus: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getDepositStatusTri) {
        val params = HashMap<String, String>()
        params["productId"] = productId
        api.getDepositStatus(params)
    }
    fun toGetDepositStatus(){
        getDepositStatusTri.value = true
    }

    private val getRealNameAuthResTri = MutableLiveData<Boolean>()
    /**
     * Typed as Any, so observers must cast the payload themselves.
     */
    val getRealNameAuthRes: LiveData<ApiResponse<Any>> = Transformations.switchMap(getRealNameAuthResTri) {
        api.getRealNameAuthResult()
    }
    fun toGetRealNameAuth(){
        getRealNameAuthResTri.value = true
    }
}
