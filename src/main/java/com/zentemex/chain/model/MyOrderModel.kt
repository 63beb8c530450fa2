/*
 * Holds the parameters for order requests and turns each trigger call into an API request whose
 * result is exposed as LiveData. Callers first store parameters with one of the setter methods,
 * then call the matching toGet or toSave method. The switchMap for that trigger builds a HashMap
 * from the fields as they stand at that moment and returns the api call's LiveData. Several
 * requests share fields such as orderId, so a value set for one request stays in place for the
 * next unless overwritten. Triggers use setValue, so they must be called on the main thread.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertMapToBody
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.MyOrderBean
import com.belrerel.retrofit.entity.OrderInfoBean

class MyOrderModel : BaseViewModel() {
    /**
     * Paging defaults used by getMyOrderRes until myOrderModel(pageNum, pageSize, type) replaces
     * them: first page, ten items.
     */
    private var pageSize: Int = 10
    private var pageNum: Int = 1
    private var type: String = ""
    /**
     * Shared by the confirm-receipt, cancel, info, delete, pay and save-express requests;
     * whichever setter ran last decides which order they act on.
     */
    private var orderId: String = ""
    private var payType: String = ""
    private var addressId: String = ""
    private var productId: String = ""
    /**
     * Sent as-is by getUpdateSelfRes; stays "0" until mySellModel replaces it.
     */
    private var status: String = "0"
    private var expressNo: String = ""


    /**
     * Only stores values; no request is made until toGetOrderPay is called.
     */
    fun worksDetailsModel(orderId: String, payType: String, addressId: String) {
        this.orderId = orderId
        this.payType = payType
        this.addressId = addressId
    }

    fun myOrderModel(pageNum: Int, pageSize: Int, type: String) {
        this.pageNum = pageNum
        this.pageSize = pageSize
        this.type = type
    }

    /**
     * Same name as the paging overload, but only replaces orderId and leaves the page fields
     * untouched.
     */
    fun myOrderModel(orderId: String) {
        this.orderId = orderId
    }

    fun sellDetailsModel(productId: String) {
        this.productId = productId

    }

    fun mySellModel(productId: String, status: String) {
        this.productId = productId
        this.status = status
    }

    /**
     * expressNo comes first, then orderId; both are read later by postSaveExpressNoRes.
     */
    fun myOrderModel(expressNo: String, orderId: String) {
        this.expressNo = expressNo
        this.orderId = orderId
    }

    /**
     * Each trigger carries only a signal and its Boolean is never read. Setting true again still
     * re-runs the switchMap, because MutableLiveData dispatches every setValue.
     */
    private val getMyOrderTri = MutableLiveData<Boolean>()

    fun toGetMyOrder() {
        getMyOrderTri.value = true
    }

    private val getOrderPayTri = MutableLiveData<Boolean>()

    fun toGetOrderPay() {
        getOrderPayTri.value = true
    }


    private val getConfirmReceipt = MutableLiveData<Boolean>()
    fun toGetConfirmReceipt() {
        getConfirmReceipt.value = true
    }

    private val getCancelOrderTri = MutableLiveData<Boolean>()
    fun toGetCancelOrder() {
        getCancelOrderTri.value = true
    }
    private val getOrderInfoTri = MutableLiveData<Boolean>()
    fun toGetOrderInfo() {
        getOrderInfoTri.value = true
    }
    private val getDeleteOrderTri = MutableLiveData<Boolean>()
    fun toGetDeleteOrder() {
        getDeleteOrderTri.value = true
    }

    private val getSellDetailsTri = MutableLiveData<Boolean>()
    fun toGetSellDetails() {
        getSellDetailsTri.value = true
    }

    private val getUpdateSelfTri = MutableLiveData<Boolean>()
    fun toGetUpdateSelf() {
        getUpdateSelfTri.value = true
    }

    private val postSaveExpressNoTri = MutableLiveData<Boolean>()
    fun toSaveExpressNo() {
        postSaveExpressNoTri.value = true
    }



    /**
     * Runs only while getMyOrderRes has an active observer, so a trigger set earlier is applied
     * once observation starts. A new trigger swaps in the new api LiveData, and a late result from
     * the older call is no longer forwarded.
     */
    val getMyOrderRes: LiveData<ApiResponse<MyOrderBean>> = Transformations.switchMap(getMyOrderTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        // An empty type is left out of the query: with the defaults and type "", only pageNum=1
        // and pageSize=10 are sent.
        if (!type.isNullOrEmpty()){
            map["type"] = type
        }
        api.getMyOrderList(map)
    }

    val getConfirmReceiptRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getConfirmReceipt) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        api.getConfirmReceipt(map)
    }


    val getCancelOrderRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getCancelOrderTri) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        api.getCancelOrder(map)
    }

    val getOrderInfoRes: LiveData<ApiResponse<OrderInfoBean>> = Transformations.switchMap(getOrderInfoTri) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        api.getOrderInfo(map)
    }


    val getOrderDeleteRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getDeleteOrderTri) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        api.getDeleteOrder(map)
    }

    /**
     * Unlike the map-based calls, pay sends its three fields as a request body built by
     * convertMapToBody.
     */
    val getOrderPayRes: LiveData<ApiResponse<ChainPayBean>> = Transformations.switchMap(getOrderPayTri) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["payType"] = payType
        map["addressId"] = addressId
        api.getOrderPay(convertMapToBody(map)!!)
    }


    val getSellDetailsRes: LiveData<ApiResponse<OrderInfoBean>> = Transformations.switchMap(getSellDetailsTri) {
        val map = HashMap<String, String>()
        map["productId"] = productId
        api.getMySellInfo(map)
    }

    /**
     * Same request as in MySellModel, but fed from this model's own productId and status fields.
     */
    val getUpdateSelfRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(getUpdateSelfTri) {
        val map = HashMap<String, String>()
        map["productId"] = productId
        map["status"] = status
        api.getUpdateSelf(map)
    }

    val postSaveExpressNoRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postSaveExpressNoTri) {
        val map = HashMap<String, String>()
        map["expressNo"] = expressNo
        map["orderId"] = orderId
        api.saveExpressNo(convertMapToBody(map)!!)
    }
}
