/*
 * Screen for adding or editing a delivery address. initData injects the route extras, loads the
 * stored address when id is not "-1", and builds a three-level province, city and district picker
 * from a bundled JSON asset. Text watchers and the default switch keep the form fields current,
 * and the picker sets the region names and codes. On save the fields are checked in order and an
 * AddAddressDetails goes through AddressModel as an edit or an add. A successful save or delete
 * posts a TypeEvent on EventBus and closes the screen.
 */
package com.zentemex.chain.ui.activity.address

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.common.hideSoftInput
import com.zentemex.chain.model.AddressModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.view.SwitchButton
import com.zentemex.chain.widget.RegexEditText
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.FileUtil
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.AddAddressDetails
import com.belrerel.retrofit.entity.AddressInfoPO
import com.belrerel.retrofit.entity.PCACodePO
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

/**
 * 新增、编辑收货地址
 */
class AddAddressActivity : BaseActivity<AddressModel>(),
    SwitchButton.OnCheckedChangeListener {


    @JvmField
    var title = ""
    /**
     * Address id from the "id" extra. "-1" means a new address, and any other value loads and
     * edits a stored one. editAddressInfo replaces it with the loaded bean's id before saving.
     */
    @JvmField
    var id = "0"
    private var customerName = ""
    private var phoneNumber = ""            //手机号码
    private var addressDetails = ""         //详细地址
    /**
     * Address loaded in edit mode. It stays null until that request succeeds, and while it is null
     * editAddressInfo changes nothing.
     */
    private var addressDetailsBean: AddAddressDetails? = null


    /**
     * Set by a picker selection or by editAddressInfo copying the loaded region; save is refused
     * while it is false.
     */
    private var hasSelectAddress = false
    /**
     * Set once the switch is toggled, so the loaded address's isDefault does not override the
     * user's choice.
     */
    private var hasSetDefault = false
    /**
     * Parallel picker lists: cityItems[i] holds the cities of provinceItems[i], and
     * areaItems[i][j] holds the districts of cityItems[i][j]. The indexes must line up because the
     * picker's selected positions index all three lists directly.
     */
    private val provinceItems: MutableList<AddressInfoPO> = ArrayList()
    private val cityItems: MutableList<List<AddressInfoPO>> = ArrayList()
    private val areaItems: MutableList<List<List<AddressInfoPO>>> = ArrayList()

    /**
     * Region names and codes for the request, set by the picker or restored from the loaded
     * address.
     */
    private var province = ""               //省
    private var provinceCode = ""           //省code
    private var city = ""                   //市
    private var cityCode = ""               //市code
    private var area = ""                   //区县
    private var areaCode = ""               //区县code
    /**
     * Sent as the default flag. It starts true and changes only through the switch or the loaded
     * address.
     */
    private var hasDefault = true           //是否是默认地址


    /**
     * Builds a new AddressModel on every call, so each request method below fetches its own
     * instance and observes that same instance.
     */
    override fun getViewModel(): AddressModel = AddressModel()

    override fun getLayoutId(): Int = R.layout.activity_add_address

    override fun initData() {
        // Must run before title and id are read, because injection replaces their defaults with
        // the Intent extras.
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_center_text).text = title
        if (id != "-1") {
            getAddressDetails()
        }
        initAddressPicker()
    }


    /**
     *     @desc   从assets读取省市区数据，初始化地址选择器数据
     */
    private fun initAddressPicker() {
        // Reads the bundled pcacode.json and parses it with Gson into PCACodePO provinces, each
        // with city children that have district children.
        val json = FileUtil.getAssetsFileText(this, "pcacode.json")
        val gson = Gson()
        val type = object : TypeToken<List<PCACodePO>>() {}.type
        val pcaCode = gson.fromJson<List<PCACodePO>>(json, type)
        // Provinces and cities are rebuilt as AddressInfoPO from code and name, and districts are
        // added as they are, all in one index layout. For example, a province with two cities of 3
        // and 4 districts adds one province, a list of 2 cities and district lists of sizes [3,
        // 4].
        for (po in pcaCode) {
            val cities: MutableList<AddressInfoPO> = ArrayList()
            val areas: MutableList<List<AddressInfoPO>> = ArrayList()
            for (cityPo in po.children) {
                cities.add(AddressInfoPO(cityPo.code, cityPo.name))
                val area: MutableList<AddressInfoPO> = ArrayList()
                for (areaPo in cityPo.children) {
                    area.add(areaPo)
                }
                areas.add(area)
            }
            provinceItems.add(AddressInfoPO(po.code, po.name))
            cityItems.add(cities)
            areaItems.add(areas)
        }
    }

    /**
     *     @desc   初始化编辑地址数据
     */
    private fun initEditAddress(bean: AddAddressDetails?) {
        // A null bean leaves the form empty. setText on the watched inputs fires textWatcher,
        // which copies the text into customerName, phoneNumber and addressDetails.
        bean?.let {
            findViewById<RegexEditText>(R.id.et_customer_name).setText(it.concatName)
            findViewById<EditText>(R.id.et_phone_number).setText(it.concatMobile)
            findViewById<EditText>(R.id.et_address_details).setText(it.address)
            findViewById<TextView>(R.id.tv_area_text).text =
                "${it.provinceName}${it.cityName}${it.areaName}"
            findViewById<SwitchButton>(R.id.sb_switch).isChecked = it.isDefault
            findViewById<TextView>(R.id.tv_area_text)
                .setTextColor(resources.getColor(R.color.color_1D202B))
            findViewById<TextView>(R.id.tv_delete_address).visibility = View.VISIBLE
        }

    }

    /**
     *     @desc   获取地址详情
     */
    private fun getAddressDetails() {
        // Passes the id to the model, starts the detail request and observes its LiveData. The
        // loading dialog closes on every response, whatever its code.
        val viewModel: AddressModel = getViewModel()
        openLoadingDialog()
        viewModel.addressModel(id)
        viewModel.toGetAddressDetails()
        viewModel.getAddressDetailsRes.observe(this@AddAddressActivity,
            object : Observer<ApiResponse<AddAddressDetails>> {
                override fun onChanged(t: ApiResponse<AddAddressDetails>) {
                    // "111111" stores and shows the bean, "000000" shows the server message, and
                    // any other code only closes the dialog.
                    when (t.code) {
                        "111111" -> {         //成功
                            addressDetailsBean = t.data
                            initEditAddress(addressDetailsBean)
                        }
                        "000000" -> {           //失败
                            ToastUtils.customToast(t.msg ?: "")
                        }
                    }
                    closeLoadingDialog()
                }
            })
    }


    /**
     * The activity handles all clicks through onClick by view id. All four text inputs share
     * textWatcher, so any edit re-reads the name, phone and detail text.
     */
    override fun initListener() {

        findViewById<TextView>(R.id.tv_area_text).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        //保存地址
        findViewById<TextView>(R.id.tv_save_address).setOnClickListener(this)
        //删除地址
        findViewById<TextView>(R.id.tv_delete_address).setOnClickListener(this)
        //名称
        findViewById<RegexEditText>(R.id.et_customer_name).addTextChangedListener(textWatcher)
        //手机号码
        findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(textWatcher)
        //邮政编码
        findViewById<EditText>(R.id.et_postal_code).addTextChangedListener(textWatcher)
        //详细地址
        findViewById<EditText>(R.id.et_address_details).addTextChangedListener(textWatcher)

        findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener(this)

    }

    /**
     * Copies the current input text into the fields that saveAddAddress validates and sends.
     */
    private fun getEditData() {
        customerName = findViewById<RegexEditText>(R.id.et_customer_name).text.toString()
        phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString()
        addressDetails = findViewById<EditText>(R.id.et_address_details).text.toString()
    }


    override fun onClick(v: View?) {
        // Returns before any branch when isDoubleClick reports a repeated tap.
        if (isDoubleClick()) return

        when (v?.id) {
            R.id.tv_area_text -> {
                // Hides the keyboard before the picker opens over the form.
                hideSoftInput(this)
                showAddressPicker(provinceItems, cityItems, areaItems)
            }
            R.id.iv_left_back -> {
                finish()
            }
            R.id.tv_save_address -> {
                saveAddAddress()
            }
            R.id.tv_delete_address -> {
                // Deletes by the current id, which is the Intent id unless a save attempt has
                // already replaced it with the bean's id.
                postDeleteAddress(id)
            }
        }
    }


    /**
     *     @desc   保存添加地址
     */
    private fun saveAddAddress() {
        // In edit mode this first merges the loaded address into the fields the user left alone,
        // which can also mark the region as selected.
        if (id != "-1") {
            editAddressInfo()
        }

        if (TextUtils.isEmpty(customerName)) {
            var customerName = resources.getString(R.string.input_name)
            ToastUtils.customToast(customerName)
            return
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            var inputPhone = resources.getString(R.string.input_phone)
            ToastUtils.customToast(inputPhone)
            return
        }

        // Only a minimum length is checked: a 10-digit number is rejected, and 11 or more digits
        // pass.
        if (phoneNumber.length < 11) {
            ToastUtils.customToast("号码位数不正确")
            return
        }

        if (!hasSelectAddress) {
            var selectArea = resources.getString(R.string.select_area)
            ToastUtils.customToast(selectArea)
            return
        }
        if (TextUtils.isEmpty(addressDetails)) {
            var detailsAddress = resources.getString(R.string.input_details_address)
            ToastUtils.customToast(detailsAddress)
            return
        }

        // Detail text must be 5 to 120 characters inclusive: 4 fails, 5 and 120 pass, and 121
        // fails.
        if (addressDetails.length < 5 || addressDetails.length > 120) {
            ToastUtils.customToast("详细地址长度为5-120字符")
            return
        }
        // The same id test as above chooses between edit and add; both send the same set of
        // fields.
        if (id != "-1") {
            postEditAddress()
        } else {
            postAddAddress()
        }
    }

    /**
     *     @desc   编辑地址接口
     */
    private fun postEditAddress() {
        openLoadingDialog()
        // The values are passed by position: detail, district code and name, city code and name,
        // phone, name, id, default flag, province code and name.
        val postEditAddressBean = AddAddressDetails(
            addressDetails,
            areaCode,
            area,
            cityCode,
            city,
            phoneNumber,
            customerName,
            id,
            hasDefault,
            provinceCode,
            province,
        )
        var viewModel: AddressModel = getViewModel()
        viewModel.addressModel(postEditAddressBean)
        viewModel.toPostEditAddress()
        viewModel.postEditAddressRes.observe(this@AddAddressActivity,
            object : Observer<ApiResponse<Boolean>> {
                override fun onChanged(t: ApiResponse<Boolean>) {
                    // Success posts TypeEvent(10) on the default EventBus and closes the screen.
                    // "000000" shows the server message and keeps the form open.
                    when (t.code) {
                        "111111" -> {         //成功
                            EventBus.getDefault().post(TypeEvent(10))
                            finish()
                        }
                        "000000" -> {           //失败
                            ToastUtils.customToast(t.msg ?: "")
                        }
                    }
                    closeLoadingDialog()
                }
            })
    }

    /**
     *     @desc   添加地址接口
     */
    private fun postAddAddress() {
        openLoadingDialog()
        // In add mode editAddressInfo never runs, so id is still the "-1" it was launched with.
        val addAddressDetails = AddAddressDetails(
            addressDetails,
            areaCode,
            area,
            cityCode,
            city,
            phoneNumber,
            customerName,
            id,
            hasDefault,
            provinceCode,
            province,
        )
        var viewModel: AddressModel = getViewModel()
        viewModel.addressModel(addAddressDetails)
        viewModel.toPostAddAddress()
        // Handles the response the same way as the edit request, but observes postAddressRes.
        viewModel.postAddressRes.observe(this@AddAddressActivity,
            object : Observer<ApiResponse<Boolean>> {
                override fun onChanged(t: ApiResponse<Boolean>) {
                    when (t.code) {
                        "111111" -> {         //成功
                            EventBus.getDefault().post(TypeEvent(10))
                            finish()
                        }
                        "000000" -> {           //失败
                            ToastUtils.customToast(t.msg ?: "")
                        }
                    }
                    closeLoadingDialog()
                }
            })
    }


    /**
     *     @desc   如果未重新设置地址信息则使用原本的地址信息
     */
    private fun editAddressInfo() {
        // Does nothing until the details request has filled addressDetailsBean.
        addressDetailsBean?.let { bean ->
            getEditData()
            id = bean.id
            // Keeps the stored default flag unless the switch was toggled.
            if (!hasSetDefault) {
                hasDefault = bean.isDefault
            }
            // If the user made no new pick, the stored region names and codes are reused and
            // counted as selected, so the region check passes.
            if (!hasSelectAddress) {
                province = bean.provinceName
                city = bean.cityName
                area = bean.areaName
                provinceCode = bean.provinceCode
                cityCode = bean.cityCode
                areaCode = bean.areaCode
                hasSelectAddress = true
            }

        }

    }


    /**
     *     @desc   删除地址
     *     @param  id 地址id
     */
    private fun postDeleteAddress(id: String) {
        // Follows the same request-and-observe pattern as the detail load, with the id string
        // passed to addressModel.
        var viewModel: AddressModel = getViewModel()
        openLoadingDialog()
        viewModel.addressModel(id)
        viewModel.toPostDeleteAddress()
        viewModel.postDeleteAddressRes.observe(this@AddAddressActivity,
            object : Observer<ApiResponse<Boolean>> {
                override fun onChanged(t: ApiResponse<Boolean>) {
                    when (t.code) {
                        "111111" -> {   //成功
                            EventBus.getDefault().post(TypeEvent(10))
                            finish()
                        }
                        "000000" -> {     //失败
                            ToastUtils.customToast(t.msg ?: "")
                        }
                    }
                    closeLoadingDialog()
                }
            })
    }


    /**
     * 条件选择器
     */
    private fun showAddressPicker(
        provinceItems: List<AddressInfoPO>,
        cityItems: List<List<AddressInfoPO>>,
        areaItems: List<List<List<AddressInfoPO>>>
    ) {

        // The listener gets the selected index at each level and reads names and codes at those
        // indexes. For example, options 2, 0, 5 read provinceItems[2], cityItems[2][0] and
        // areaItems[2][0][5].
        var pvOptions: OptionsPickerView<AddressInfoPO> =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                province = provinceItems[options1].name
                provinceCode = provinceItems[options1].code

                city = cityItems[options1][options2].name
                cityCode = cityItems[options1][options2].code

                area = areaItems[options1][options2][options3].name
                areaCode = areaItems[options1][options2][options3].code
                // Marks the region as chosen, which also stops editAddressInfo from restoring the
                // stored region.
                hasSelectAddress = true
                findViewById<TextView>(R.id.tv_area_text).text = "${province}${city}${area}"
                findViewById<TextView>(R.id.tv_area_text)
                    .setTextColor(resources.getColor(R.color.color_1D202B))
            })
                .setTitleText("选择地址")
                .setDividerColor(resources.getColor(R.color.color_1D202B))
                .setTextColorCenter(resources.getColor(R.color.color_1D202B))
                .setContentTextSize(16)
                .build()
        // setPicker links the three lists level by level, so the city and district columns follow
        // the selected province and city.
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        pvOptions.show()
    }

    /**
     * Only afterTextChanged acts, and it re-reads all three text fields whichever input changed.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            getEditData()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    }


    /**
     * Records the choice and sets hasSetDefault, so editAddressInfo keeps it instead of the stored
     * flag.
     */
    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        hasDefault = isChecked
        hasSetDefault = true
    }
}
