/*
 * View model that drives the address list, detail, add, edit, delete and set-default requests.
 * Each request has a private Boolean trigger; setting it runs a switchMap that builds the call
 * from the model's current fields and exposes the API's LiveData result. Callers set parameters
 * through an addressModel overload, call the matching to… method, and observe the matching …Res
 * property. Each switchMap runs only while that property has an active observer. The id field is
 * shared by the details, default and delete requests, and addAddress by the add and edit requests.
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.convertStringToBody
import com.belrerel.retrofit.entity.AddAddressDetails
import com.belrerel.retrofit.entity.AddressInfoBean

class AddressModel : BaseViewModel() {
    /**
     * A trigger's value carries no meaning; each assignment of true re-runs the bound switchMap.
     */
    private val getAddressInfoTri = MutableLiveData<Boolean>()
    private val postAddAddressTri = MutableLiveData<Boolean>()
    private val postEditAddressTri = MutableLiveData<Boolean>()
    private val getAddressDetailsTri = MutableLiveData<Boolean>()
    private val postDeleteAddressTri = MutableLiveData<Boolean>()
    private val postDefaultAddressTri = MutableLiveData<Boolean>()

    /**
     * Must be set before toPostAddAddress or toPostEditAddress, because those requests dereference
     * it with !!.
     */
    private var addAddress: AddAddressDetails? = null
    private var id = ""
    /**
     * Paging defaults to page 1 of 10 items until addressModel(pageNum, pageSize) changes it.
     */
    private var pageSize = 10
    private var pageNum = 1

    /**
     * These values are read when the list switchMap runs, not here, so they must be set before the
     * trigger fires.
     */
    fun addressModel(pageNum: Int, pageSize: Int) {
        this.pageNum = pageNum
        this.pageSize = pageSize
    }

    fun addressModel(bean: AddAddressDetails) {
        this.addAddress = bean
    }

    fun addressModel(id: String) {
        this.id = id
    }

    /**
     * Paging is sent as string values; for example, pageNum 2 and pageSize 10 become {pageNum=2,
     * pageSize=10}. Each new trigger swaps in a fresh API LiveData and stops following the
     * previous one.
     */
    val getAddressInfoRes: LiveData<ApiResponse<AddressInfoBean>> = Transformations.switchMap(getAddressInfoTri) {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        api.getAddressInfoList(map)
    }
    /**
     * Throws NullPointerException if no AddAddressDetails was set beforehand.
     */
    val postAddressRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postAddAddressTri) {
        api.postAddAddress(addAddress!!)
    }
    /**
     * The id is sent here as a map entry, but as a converted request body for the default and
     * delete requests.
     */
    val getAddressDetailsRes: LiveData<ApiResponse<AddAddressDetails>> = Transformations.switchMap(getAddressDetailsTri) {
        val map = HashMap<String, String>()
        map["id"] = id
        api.getAddressDetails(map)
    }
    val postEditAddressRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postEditAddressTri) {
        api.postEditAddress(addAddress!!)
    }
    val postDefaultAddressRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postDefaultAddressTri) {
        // The nullable result of convertStringToBody is forced with !!, so a null conversion
        // throws.
        api.postDefaultAddress(convertStringToBody(id)!!)
    }
    val postDeleteAddressRes: LiveData<ApiResponse<Boolean>> = Transformations.switchMap(postDeleteAddressTri) {
        api.postDeleteAddress(convertStringToBody(id)!!)
    }

    /**
     * setValue requires the main thread, so each to… trigger must be called from it.
     */
    fun toGetAddressInfo() {
        getAddressInfoTri.value = true
    }

    fun toPostAddAddress() {
        postAddAddressTri.value = true
    }

    fun toGetAddressDetails() {
        getAddressDetailsTri.value = true
    }

    fun toPostEditAddress() {
        postEditAddressTri.value = true
    }

    fun toDefaultAddress() {
        postDefaultAddressTri.value = true
    }

    fun toPostDeleteAddress() {
        postDeleteAddressTri.value = true
    }
}
