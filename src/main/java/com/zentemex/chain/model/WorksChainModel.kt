/*
 * Holds the inputs for artwork chain-payment, upload, authorization and lookup requests, and
 * exposes each request's response as LiveData. Setter methods store an input in a private field,
 * and a paired "to…" method sets a Boolean trigger. Each response property switchMaps its trigger,
 * reading the stored field only when the trigger fires, so the setter must be called before the
 * trigger. Upload requests share filePath, and the pay update and retry requests share payTwoReq.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertMapToBody
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.ChainPayReq
import com.belrerel.retrofit.entity.ChainTwoReq
import com.belrerel.retrofit.entity.ClassificationBean
import com.belrerel.retrofit.entity.MineImageBean
import com.belrerel.retrofit.entity.ProductInfoBean

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Each request/trigger/response triple is independent, so any number of them can be in flight at
 * once, each exposing only its newest response.
 */
class WorksChainModel : BaseViewModel() {
    /**
     * Read only when postChainPayTrigger fires; a null value is not rejected here.
     */
    private var payRequest: ChainPayReq? = null
    /**
     * Shared by the update and retry requests, which dereference it with !!, so it must be set
     * before either trigger fires.
     */
    private var payTwoReq: ChainTwoReq? = null
    /**
     * Read by both uploadFileSizeRes and uploadFileMineRes, so whichever upload fires next sends
     * the last path stored.
     */
    private var filePath: String = ""
    private var orderId: String = ""
    private var productId: String = ""
    private var code: String = ""

    /**
     * This overload and the two below share a name and are told apart by argument type:
     * ChainPayReq?, String or ChainTwoReq?.
     */
    fun worksChainModel(payRequest: ChainPayReq?) {
        this.payRequest = payRequest
    }

    fun uploadFile(filePath: String) {
        this.filePath = filePath
    }

    fun payResultModel(orderId: String) {
        this.orderId = orderId
    }

    fun authResultModel(code: String) {
        this.code = code
    }

    fun worksChainModel(productId: String) {
        this.productId = productId
    }

    fun worksChainModel(payTwoReq: ChainTwoReq?) {
        this.payTwoReq = payTwoReq
    }

    /**
     * Each trigger carries no data; setting true re-emits even if already true, which makes
     * switchMap rerun its lambda and issue a fresh request.
     */
    private val postUploadFileTrigger = MutableLiveData<Boolean>()
    private val postChainPayTrigger = MutableLiveData<Boolean>()
    private val postUploadImageTrigger = MutableLiveData<Boolean>()
    private val getClassificationTri = MutableLiveData<Boolean>()
    private val getPayResultTri = MutableLiveData<Boolean>()
    private val getAuthTokenTrigger = MutableLiveData<Boolean>()
    private val getUpdateAuthStatusTrigger = MutableLiveData<Boolean>()
    private val getAuthResultTrigger = MutableLiveData<Boolean>()
    private val getLedgerTrigger = MutableLiveData<Boolean>()
    private val postPayUpdateTrigger = MutableLiveData<Boolean>()
    private val postPayRetryTrigger = MutableLiveData<Boolean>()
    private val getWorksDetailsTri = MutableLiveData<Boolean>()
    private val getRealNameAuthResTri = MutableLiveData<Boolean>()

    val uploadFileSizeRes: LiveData<ApiResponse<String>> =
        Transformations.switchMap(postUploadFileTrigger) {
            // The path is read when the trigger fires, not when uploadFile stores it.
            val file = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The server receives the part under the form field "file", with the file's own name
            // as its filename.
            val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
            // switchMap drops the previous response LiveData when it fires again, so an earlier
            // upload still pending is no longer forwarded.
            api.uploadOssOriName(part)
        }

    fun postUploadFile() {
        // setValue must run on the main thread, and the request starts only while
        // uploadFileSizeRes has an active observer.
        postUploadFileTrigger.value = true
    }

    val postChainPayRes: LiveData<ApiResponse<ChainPayBean>> =
        Transformations.switchMap(postChainPayTrigger) {
            val map = HashMap<String, String?>()
            // A missing payRequest or field stays null, and Gson leaves null entries out of the
            // body, so none is sent as the text "null".
            map["typeId"] = payRequest?.typeId?.toString()
            map["childId"] = payRequest?.childId?.toString()
            map["images"] = payRequest?.images
            map["mainImage"] = payRequest?.mainImage
            map["mainImageAli"] = payRequest?.mainImageAli
            map["introduce"] = payRequest?.introduce
            map["length"] = payRequest?.length
            map["name"] = payRequest?.name
            map["price"] = payRequest?.price
            map["highPrice"] = payRequest?.highPrice
            map["priceType"] = payRequest?.priceType?.toString()
            map["shape"] = payRequest?.shape
            map["width"] = payRequest?.width
            map["year"] = payRequest?.year
            map["amount"] = payRequest?.amount
            map["payType"] = payRequest?.payType
            map["chainType"] = payRequest?.chainType
            map["remark"] = payRequest?.remark
            // A null result from convertMapToBody throws NullPointerException inside the
            // switchMap, so no request is made.
            api.postChainPay(convertMapToBody(map)!!)
        }

    fun toPostChainPay() {
        postChainPayTrigger.value = true
    }

    val uploadFileMineRes: LiveData<ApiResponse<MineImageBean>> =
        Transformations.switchMap(postUploadImageTrigger) {
            // Same multipart build as the upload above, but sent to a different endpoint whose
            // response is a MineImageBean.
            val file = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
            api.uploadMineImage(part)
        }

    fun uploadMineFile() {
        postUploadImageTrigger.value = true
    }

    val getClassificationRes: LiveData<ApiResponse<List<ClassificationBean>>> =
        Transformations.switchMap(getClassificationTri) {
            api.getClassification()
        }

    fun toGetClassification() {
        getClassificationTri.value = true
    }

    val getPayResultRes: LiveData<ApiResponse<Boolean>> =
        Transformations.switchMap(getPayResultTri) {
            // Only orderId is sent, so payResultModel must have been called beforehand for the
            // query to name the intended order.
            val map = HashMap<String, String>()
            map["orderId"] = orderId
            api.getPayResult(map)
        }

    fun toGetPayResult() {
        getPayResultTri.value = true
    }

    val getAuthToken: LiveData<ApiResponse<String>> =
        Transformations.switchMap(getAuthTokenTrigger) {
            api.getAuthToken()
        }

    fun authTokenModel() {
        getAuthTokenTrigger.value = true
    }

    val getUpdateAuthStatus: LiveData<ApiResponse<Boolean>> =
        Transformations.switchMap(getUpdateAuthStatusTrigger) {
            api.getUpdateAuthStatus()
        }

    fun updateAuthStatus() {
        getUpdateAuthStatusTrigger.value = true
    }

    val getAuthResultRes: LiveData<ApiResponse<Boolean>> =
        Transformations.switchMap(getAuthResultTrigger) {
            val map = HashMap<String, String>()
            map["code"] = code
            // The code stored by authResultModel goes out as the single "code" parameter.
            api.getWeiXinAuth(map)
        }

    fun toGetAuthResult() {
        getAuthResultTrigger.value = true
    }

    val getLedgerRes: LiveData<ApiResponse<Number>> =
        Transformations.switchMap(getLedgerTrigger) {
            api.getLedger()
        }

    fun toGetLedger() {
        getLedgerTrigger.value = true
    }

    val getWorksDetailsRes: LiveData<ApiResponse<ProductInfoBean>> =
        Transformations.switchMap(getWorksDetailsTri) {
            val map = HashMap<String, String>()
            map["productId"] = productId
            // productId comes from the String overload of worksChainModel.
            api.getProductInfo(map)
        }

    fun toGetWorksDetails() {
        getWorksDetailsTri.value = true
    }

    val chainPayUpdateRes: LiveData<ApiResponse<ChainPayBean>> =
        Transformations.switchMap(postPayUpdateTrigger) {
            val map = HashMap<String, String>()
            // Each !! throws NullPointerException if payTwoReq or that field is null, so price,
            // productId, remark and highPrice must all be set before the update fires.
            map["price"] = payTwoReq?.price!!
            map["priceType"] = payTwoReq?.priceType.toString()
            map["productId"] = payTwoReq?.productId!!
            map["remark"] = payTwoReq?.remark!!
            map["highPrice"] = payTwoReq?.highPrice!!
            // Same body shape as the retry below, except that it has no "id" entry.
            api.postChainPayUpdate(convertMapToBody(map)!!)
        }

    fun toPostChainPayUpdate() {
        postPayUpdateTrigger.value = true
    }

    val chainPayRetryRes: LiveData<ApiResponse<Boolean>> =
        Transformations.switchMap(postPayRetryTrigger) {
            val map = HashMap<String, String>()
            // Retry needs id in addition to every field the update needs, and throws on a missing
            // id before any other field is read.
            map["id"] = payTwoReq?.id!!
            map["price"] = payTwoReq?.price!!
            map["priceType"] = payTwoReq?.priceType.toString()
            map["productId"] = payTwoReq?.productId!!
            map["remark"] = payTwoReq?.remark!!
            map["highPrice"] = payTwoReq?.highPrice!!
            // The response here is a Boolean rather than a ChainPayBean as in the update.
            api.postChainPayRetry(convertMapToBody(map)!!)
        }

    fun toPostChainPayRetry() {
        postPayRetryTrigger.value = true
    }

    val getRealNameAuthRes: LiveData<ApiResponse<Any>> =
        Transformations.switchMap(getRealNameAuthResTri) {
            // Takes no stored input, so firing this trigger needs no setter call first.
            api.getRealNameAuthResult()
        }

    /**
     * As with every trigger here, nothing is requested until getRealNameAuthRes is observed.
     */
    fun toGetRealNameAuth() {
        getRealNameAuthResTri.value = true
    }

}
