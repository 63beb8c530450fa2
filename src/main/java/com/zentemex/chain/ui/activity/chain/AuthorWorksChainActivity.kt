/*
 * Collects the images, attributes and pricing of an art work, checks them and submits a chaining
 * order that is paid through WeChat. Loading runs as a chain: initData builds the options picker,
 * classifications load, then the ledger, then (for chain "1" or "2") the work details that fill
 * the form. The main image and the partial images are uploaded separately; partial image URLs
 * collect in picList next to a single "" entry. applyChain validates the fields kept in sync by
 * textWatcher and the pickers, runs real-name verification if needed, then creates or updates the
 * order and opens the pay dialog. WeChat auth and payment results come back as EventBus
 * TypeEvents, so the activity stays registered from initData to onDestroy.
 */
package com.zentemex.chain.ui.activity.chain

import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.zentemex.chain.R
import com.zentemex.chain.action.OnUploadListener
import com.zentemex.chain.common.hideSoftInput
import com.zentemex.chain.glide.GlideEngine
import com.zentemex.chain.model.WorksChainModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.activity.MainActivity
import com.zentemex.chain.ui.adapter.UploadAdapter
import com.zentemex.chain.utils.DialogUtils
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrerel.framework.BaseApp
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.DateUtil
import com.belrerel.framework.utils.DensityUtils
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.WeiXinUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.framework.utils.openAppSetting
import com.belrerel.retrofit.entity.CaseTypeBean
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.ChainPayReq
import com.belrerel.retrofit.entity.ChainTwoReq
import com.belrerel.retrofit.entity.ClassificationBean
import com.belrerel.retrofit.entity.MineImageBean
import com.belrerel.retrofit.entity.ProductInfoBean
import com.belrerel.retrofit.entity.UserInfo
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_author_works_chain.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also serves as the upload adapter's listener: onUpload opens the gallery for partial images and
 * onDelete removes one.
 */
class AuthorWorksChainActivity : BaseActivity<WorksChainModel>(), OnUploadListener {

    /**
     * Title view inside the custom picker layout; filterBottomDialog finds it and
     * showDialogBottom(String) writes the dialog title into it.
     */
    var tvTypeName: TextView? = null
    /**
     * One options picker shared by classification, theme and shape; its rows are swapped with
     * setPicker before each show, and viewId decides where the picked row goes.
     */
    var pvCustomOptions: OptionsPickerView<CaseTypeBean>? = null
    private var pvTime: TimePickerView? = null
    private var upLoadAdapter: UploadAdapter? = null
    /**
     * Result of the main image upload; createOrderId reads mainImg and aliImg from it.
     */
    private var mineBean: MineImageBean? = null
    private var orderInfo: ChainPayBean? = null
    private var req: ChainPayReq? = null
    private var worksChainBean: ProductInfoBean? = null
    /**
     * Id of the text view that the next options-picker choice is written to; onClick sets it
     * before showing the picker.
     */
    private var viewId: Int = 0
    /**
     * Number of partial images counted as uploaded; openPicture allows 9 - uploadSum more to be
     * picked.
     */
    private var uploadSum: Int = 0
    /**
     * True while the gallery is open for the main image and false for partial images; openPicture
     * and its result callback branch on it.
     */
    private var hasMineImage: Boolean = false
    @JvmField
    var title: String = ""
    @JvmField
    var chainType: String = ""
    @JvmField
    var chain: String = "0"
    @JvmField
    var productId: String = ""
    @JvmField
    var id: String = ""

    /**
     * Single list reused by arrayToClassification, arrayToTheme and arrayToList; the picker
     * callback indexes into it, so it must still hold the rows the picker shows.
     */
    private var caseTypeList: ArrayList<CaseTypeBean> = arrayListOf()
    private var typeName: String = ""
    private var classificationList: List<ClassificationBean>? = null
    /**
     * Largest number of images the gallery may return, computed fresh in openPicture.
     */
    private var picSum: Int = 1
    private var worksName: String = ""
    private var worksDescription: String = ""
    /**
     * Image URLs plus at most one "" entry; getPictureUrl drops the "" entry because it holds no
     * "http".
     */
    private val picList: ArrayList<String> = arrayListOf("")
    private var filePath: String = ""
    private var picturePath: String = ""
    private var mineImg: String = ""
    /**
     * -1 means nothing chosen; applyChain rejects -1, and the theme picker refuses to open while
     * typeId is -1.
     */
    private var typeId: Int = -1
    private var childId: Int = -1
    private var introduce: String = ""
    private var length: String = ""
    private var name: String = ""
    private var bargainPrice: String = ""
    private var lowPrice: String = ""
    private var heightPrice: String = ""
    /**
     * 1 matches rb_negotiate and uses the low/high range, 2 matches rb_price and uses
     * et_sell_price; applyChain checks the inputs by this value.
     */
    private var priceType: Int = 1
    private var shape: String = ""
    private var width: String = ""
    private var years: String = ""
    private var amount: String = ""
    /**
     * Fixed value sent as the pay type in ChainPayReq.
     */
    private var payType: String = "android"
    /**
     * Set from the createOrderId result and read by paySuccessResult.
     */
    private var orderId: String = ""
    /**
     * Verification token fetched by startRealVerify and handed to RPVerify.start.
     */
    private var token: String? = ""
    private var remarks: String = ""

    /**
     * Builds a new WorksChainModel on each call, so each request method configures, triggers and
     * observes its own instance.
     */
    override fun getViewModel(): WorksChainModel {
        return WorksChainModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_author_works_chain
    }

    override fun initData() {
        // Injection must come first so title is set before it is shown.
        ARouter.getInstance().inject(this)
        // Paired with the unregister in onDestroy; payment and auth results arrive through this
        // subscription.
        EventBus.getDefault().register(this)
        tv_center_text.text = title
        // Classifications must load before the work details, since disEditClassification matches
        // names against this list; the details are requested only from the ledger callback that
        // this call leads to.
        getClassification()
        // The picker is built once here, before any click can show it.
        filterBottomDialog()
        initUploadAdapter(true)
    }

    /**
     * A non-empty id takes over productId. An empty productId skips loading.
     */
    private fun getWorksInfo() {
        if (id.isNotEmpty()) {
            productId = id
        }
        if (productId.isEmpty()) {
            return
        }
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.worksChainModel(productId)
        viewModel.toGetWorksDetails()
        // The loading dialog is closed whatever the code; only the "111111" branch fills the form.
        viewModel.getWorksDetailsRes.observe(this, Observer { it ->
            when (it.code) {
                "111111" -> {
                    worksChainBean = it.data
                    setChainInfo()
                }
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    /**
     * Fills the views and the matching fields from the loaded work; for chain "2" each edit field
     * is also disabled, and onClick blocks the pickers.
     */
    private fun setChainInfo() {
        if (worksChainBean == null) {
            return
        }
        val bean = worksChainBean!!

        // The remarks row is shown only when an existing work has been loaded.
        ll_remarks_layout.visibility = View.VISIBLE
        view_horizontal_one.visibility = View.VISIBLE

        disEditMainImage(bean)
        disEditChildImage(bean)

        // Only chain "1" offers deleting the main image; chain "2" disables the image view
        // instead.
        if (chain == "1") tv_mine_delete.visibility = View.VISIBLE

        et_works_name.setText(bean.productName)
        worksName = bean.productName
        if (chain == "2") et_works_name.isEnabled = false

        et_works_description.setText(bean.productIntroduce)
        worksDescription = bean.productIntroduce
        if (chain == "2") et_works_description.isEnabled = false

        disEditClassification(bean)

        // Year and shape never pass through the pickers here, so these fields are set directly to
        // let applyChain's checks pass.
        years = bean.year
        setWorksInfoAttr(tv_creation_time, years)
        setRightMargin(tv_creation_time)

        shape = bean.shape
        setWorksInfoAttr(tv_works_shape, shape)
        setRightMargin(tv_works_shape)

        length = bean.length
        et_long.setText(bean.length)
        if (chain == "2") et_long.isEnabled = false

        width = bean.width
        // The model's width shows in et_height, matching textWatcher, which reads et_height back
        // into width.
        et_height.setText(bean.width)
        if (chain == "2") et_height.isEnabled = false

        amount = bean.productCount
        et_count.setText(bean.productCount)
        if (chain == "2") et_count.isEnabled = false
    }

    /**
     * Shows a filled value in the dark text colour and clears all four compound drawables of the
     * view.
     */
    private fun setWorksInfoAttr(textView: TextView, content: String) {
        textView.text = content
        textView.setTextColor(resources.getColor(R.color.color_1D202B))
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * The bean holds names, not ids, so ids are found by name; when no classification matches or
     * the list never loaded, typeId stays -1 and applyChain later asks for a classification.
     * Themes are searched only inside the matching classification.
     */
    private fun disEditClassification(bean: ProductInfoBean) {
        classificationList?.forEach { classification ->
            if (classification.name == bean.type) {
                typeId = classification.id
                setWorksInfoAttr(tv_works_classification, classification.name)
                setRightMargin(tv_works_classification)

                classification.children.forEach { child ->
                    if (child.name == bean.childType) {
                        childId = child.id
                        setWorksInfoAttr(tv_works_theme, child.name)
                        setRightMargin(tv_works_theme)
                    }
                }
            }
        }
    }

    /**
     * The list is only cleared while it still holds the empty entry, so server images replace the
     * initial empty entry. img is comma-separated, so "u1,u2,u3" adds three entries and shows 3/9.
     * Unless the work is locked, the empty entry is put back after fewer than nine images.
     */
    private fun disEditChildImage(bean: ProductInfoBean) {
        if (picList.isNotEmpty() && picList.contains("")) {
            picList.clear()
        }
        if (bean.img.isNullOrEmpty()) return

        if (!bean.img.contains(",")) {
            picList.add(bean.img)
        } else {
            val list: List<String> = bean.img.split(",")
            list.forEach { img -> picList.add(img) }
        }
        // This local picSum counts the server images only, because the "" entry was cleared above.
        val picSum = picList.size
        tv_partial_img.text = "局部图（$picSum/9)"
        uploadSum = picSum
        if (chain != "2" && picSum < 9) picList.add("")
        // The adapter is rebuilt so it sees the new list; a locked work gets false.
        if (chain == "2") initUploadAdapter(false) else initUploadAdapter(true)
    }

    /**
     * mineImg takes the server URL so applyChain's main image check passes without a new upload;
     * mineBean stays null, and only createOrderId reads it, a path taken only outside chain "1"
     * and "2".
     */
    private fun disEditMainImage(bean: ProductInfoBean) {
        tv_main_img.text = "主图(1/1)"
        if (chain == "2") iv_main_img.isEnabled = false
        mineImg = bean.mainImageAli
        Glide.with(this)
            .load(bean.mainImageAli)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.iv_add_image)
            .placeholder(R.drawable.iv_add_image)
            .into(iv_main_img)
    }

    /**
     * The cast requires the view to sit in a RelativeLayout; any other parent throws
     * ClassCastException. The margin is 20 dp converted to pixels.
     */
    private fun setRightMargin(textView: TextView) {
        val params: RelativeLayout.LayoutParams = textView.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = DensityUtils.dp2px(20f)
        textView.layoutParams = params
    }

    private fun getClassification() {
        val viewModel = getViewModel()
        viewModel.toGetClassification()
        viewModel.getClassificationRes.observe(this, Observer {
            when (it.code) {
                "111111" -> classificationList = it.data
                "000000" -> ToastUtils.showShortToast(it.msg ?: "数据获取失败")
            }
            // The ledger is requested whatever the classification result, so the chain always goes
            // on.
            getLedgerRequest()
        })
    }

    private fun getLedgerRequest() {
        val viewModel = getViewModel()
        viewModel.toGetLedger()
        // A "000000" reply changes nothing; the details still load for chain "1" or "2".
        viewModel.getLedgerRes.observe(this, Observer {
            when (it.code) {
                "111111" -> setLedger(it.data)
                "000000" -> {
                }
            }
            // Editing or re-chaining an existing work loads its details
            if (chain == "1" || chain == "2") getWorksInfo()
        })
    }

    /**
     * Formats the value as a percent with at most one decimal, so 0.1234 shows as 12.3% in an
     * English locale.
     */
    private fun setLedger(data: Number?) {
        val nf = NumberFormat.getPercentInstance()
        nf.maximumFractionDigits = 1
        tv_ledger.text = nf.format(data).toString()
    }

    /**
     * All clicks go to onClick, and one shared textWatcher serves all nine inputs.
     */
    override fun initListener() {
        iv_left_back.setOnClickListener(this)
        iv_main_img.setOnClickListener(this)
        rl_works_classification.setOnClickListener(this)
        rl_works_theme.setOnClickListener(this)
        rl_creation_time.setOnClickListener(this)
        rl_works_shape.setOnClickListener(this)
        tv_apply_chain.setOnClickListener(this)
        tv_mine_delete.setOnClickListener(this)

        et_works_name.addTextChangedListener(textWatcher)
        et_works_description.addTextChangedListener(textWatcher)
        et_count.addTextChangedListener(textWatcher)
        et_long.addTextChangedListener(textWatcher)
        et_height.addTextChangedListener(textWatcher)
        et_sell_price.addTextChangedListener(textWatcher)
        et_low_price.addTextChangedListener(textWatcher)
        et_height_price.addTextChangedListener(textWatcher)
        et_remarks.addTextChangedListener(textWatcher)
        // Switching the price mode toggles which price inputs are visible and sets priceType,
        // which applyChain uses to pick the checks.
        rg_price_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int) {
                when (i) {
                    R.id.rb_negotiate -> {
                        priceType = 1
                        et_sell_price.visibility = View.GONE
                        ll_bargain_layout.visibility = View.VISIBLE
                    }
                    R.id.rb_price -> {
                        priceType = 2
                        et_sell_price.visibility = View.VISIBLE
                        ll_bargain_layout.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Any edit re-reads all nine inputs, so each field always matches its view whichever input
     * changed; the counters show lengths against 30, 50 and 300.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(p0: Editable?) {
            worksName = et_works_name.text.toString()
            worksDescription = et_works_description.text.toString()
            length = et_long.text.toString()
            width = et_height.text.toString()
            amount = et_count.text.toString()
            bargainPrice = et_sell_price.text.toString()
            lowPrice = et_low_price.text.toString()
            heightPrice = et_height_price.text.toString()
            remarks = et_remarks.text.toString()

            tv_works_name_sum.text = "已输入${worksName.length}/30"
            tv_description_sum.text = "已输入${worksDescription.length}/50"
            tv_remarks_sum.text = "已输入${remarks.length}/300"
        }
    }

    override fun onClick(view: View?) {
        // Taps in quick succession are dropped before any branch runs.
        if (isDoubleClick()) {
            return
        }
        when (view?.id) {
            R.id.tv_apply_chain -> applyChain()
            R.id.iv_left_back -> {
                hideSoftInput(this)
                finish()
            }
            // Clearing mineImg makes applyChain require a new main image; mineBean keeps its old
            // value.
            R.id.tv_mine_delete -> {
                iv_main_img.setImageResource(R.drawable.iv_add_image)
                tv_mine_delete.visibility = View.GONE
                tv_main_img.text = "主图(0/1)"
                mineImg = ""
            }
            R.id.iv_main_img -> {
                // Marks the gallery trip as a single main image pick.
                hasMineImage = true
                openPermission()
            }
            R.id.rl_works_classification -> {
                // Locked works return before any picker opens, so their values cannot change.
                if (chain == "2") return
                viewId = R.id.tv_works_classification
                // The list is rebuilt each time because caseTypeList is shared with the other
                // pickers.
                pvCustomOptions?.setPicker(arrayToClassification(classificationList))
                showDialogBottom(resources.getString(R.string.works_classification))
            }
            R.id.rl_works_theme -> {
                if (chain == "2") return
                // Themes are children of the chosen classification, so none can be listed without
                // one.
                if (typeId == -1) {
                    ToastUtils.customToast("请先选择作品分类")
                    return
                }
                viewId = R.id.tv_works_theme
                pvCustomOptions?.setPicker(arrayToTheme(typeId))
                showDialogBottom(resources.getString(R.string.works_theme))
            }
            R.id.rl_creation_time -> {
                if (chain == "2") return
                viewId = R.id.tv_creation_time
                initDatePicker()
            }
            R.id.rl_works_shape -> {
                if (chain == "2") return
                viewId = R.id.tv_works_shape
                // Shapes come from a string array and all get id 0, since shape is stored by name.
                pvCustomOptions?.setPicker(arrayToList(resources.getStringArray(R.array.works_shape)))
                showDialogBottom(resources.getString(R.string.works_shape))
            }
        }
    }

    /**
     * Refills and returns the shared caseTypeList itself; a null list gives an empty one.
     */
    private fun arrayToClassification(list: List<ClassificationBean>?): List<CaseTypeBean> {
        if (caseTypeList.isNotEmpty()) caseTypeList.clear()
        list?.forEach {
            val typeBean = CaseTypeBean(it.id, it.name)
            caseTypeList.add(typeBean)
        }
        return caseTypeList
    }

    /**
     * Lists the children of the classification with this id; no match gives an empty list, which
     * the picker callback ignores.
     */
    private fun arrayToTheme(typeId: Int): List<CaseTypeBean> {
        if (caseTypeList.isNotEmpty()) caseTypeList.clear()
        classificationList?.forEach { it ->
            if (it.id == typeId) {
                it.children?.forEach { child ->
                    val typeBean = CaseTypeBean(child.id, child.name)
                    caseTypeList.add(typeBean)
                }
            }
        }
        return caseTypeList
    }

    /**
     * Checks run in a fixed order and stop at the first missing value with a toast; for example,
     * priceType 1 with an empty low price stops at the minimum price message.
     */
    private fun applyChain() {
        if (mineImg.isEmpty()) {
            ToastUtils.customToast("请上传主图")
            return
        }
        if (getPictureUrl().isEmpty()) {
            ToastUtils.customToast("请上传局部图")
            return
        }
        if (worksName.isEmpty()) {
            ToastUtils.customToast("请输入作品名称")
            return
        }
        if (worksDescription.isEmpty()) {
            ToastUtils.customToast("请输入作品描述")
            return
        }
        if (typeId == -1) {
            ToastUtils.customToast("请选择作品分类")
            return
        }
        if (childId == -1) {
            ToastUtils.customToast("请选择作品题材")
            return
        }
        if (years.isEmpty()) {
            ToastUtils.customToast("请选择创作年代")
            return
        }
        if (shape.isEmpty()) {
            ToastUtils.customToast("请选择作品形状")
            return
        }
        if (length.isEmpty()) {
            ToastUtils.customToast("请输入作品长度")
            return
        }
        if (width.isEmpty()) {
            ToastUtils.customToast("请输入作品高度")
            return
        }
        if (amount.isEmpty()) {
            ToastUtils.customToast("请输入件数")
            return
        }
        if (bargainPrice.isEmpty() && priceType == 2) {
            ToastUtils.customToast("请输入售卖价格")
            return
        }
        if (lowPrice.isEmpty() && priceType == 1) {
            ToastUtils.customToast("请输入最低价格")
            return
        }
        if (heightPrice.isEmpty() && priceType == 1) {
            ToastUtils.customToast("请输入最高价格")
            return
        }
        // In range mode the low price also goes out as bargainPrice, so low "100" and high "200"
        // send bargainPrice "100".
        if (bargainPrice.isEmpty() && lowPrice.isNotEmpty()) {
            bargainPrice = lowPrice
        }
        // toDouble throws on empty text, for example an unused low price in fixed-price mode.
        // The exception is caught and the comparison is skipped.
        try {
            // For example, low "300" and high "200" show the ordering message and stop.
            if ((lowPrice.toDouble()) > (heightPrice.toDouble())) {
                ToastUtils.customToast("最低价必须低于最高价")
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Unverified users only start verification here; the order is not sent until they tap
        // again after the local status is set.
        if (UserInfo.instance.getVerifyStatus()) {
            if (chain != "1" && chain != "2") createOrderId() else chainPayUpdate()
        } else {
            startRealVerify()
        }

    }

    /**
     * Unlike chainPayUpdate, this sends id as the first request field.
     */
    private fun chainPayRetry() {
        val twoReq = ChainTwoReq(id, bargainPrice, priceType, productId, remarks, heightPrice)
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.worksChainModel(twoReq)
        viewModel.toPostChainPayRetry()
        viewModel.chainPayRetryRes.observe(this, Observer {
            when (it.code) {
                "111111" -> if (it.data!!) finish()
                "400001" -> weiXinAuth()
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    /**
     * Sends an empty id with productId; a success opens the pay dialog with the returned order,
     * and "400001" starts WeChat auth, whose result resubmits through getAuthResult.
     */
    private fun chainPayUpdate() {
        val twoReq = ChainTwoReq("", bargainPrice, priceType, productId, remarks, heightPrice)
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.worksChainModel(twoReq)
        viewModel.toPostChainPayUpdate()
        viewModel.chainPayUpdateRes.observe(this, Observer {
            when (it.code) {
                "111111" -> payChainDialog(it.data!!)
                "400001" -> weiXinAuth()
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    /**
     * Asks WeChat for an auth code with the snsapi_userinfo scope; the reply is not returned here
     * but comes back as an EventBus event.
     */
    private fun weiXinAuth() {
        val iWXAPI: IWXAPI = WXAPIFactory.createWXAPI(this, null)
        iWXAPI.registerApp(WeiXinUtils.getWxAppId())
        if (!iWXAPI.isWXAppInstalled) {
            ToastUtils.customToast("未检测到微信客户端,无法进行微信支付")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "none"
        iWXAPI.sendReq(req)
    }

    private fun getPictureUrl(): String {
        var childImage = ""
        val imageList = arrayListOf<String>()
        var index = 0
        if (picList.isNotEmpty()) {
            picList.forEach {
                if (it.contains("http") || it.contains("https")) {
                    imageList.add(it)
                }
            }
            imageList.forEach {
                if (imageList.size == 1) {
                    childImage = it
                    return@forEach
                }
                childImage += if (index != imageList.size - 1) "${it}," else it
                index++
            }
        }
        return childImage
    }

    /**
     * Fetches a verification token, then starts the verification SDK with it; a failure only shows
     * the message.
     */
    private fun startRealVerify() {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.authTokenModel()
        viewModel.getAuthToken.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    token = it.data
                    initVerifySdk()
                }
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    /**
     * Only AUDIT_PASS updates the status on the server; AUDIT_FAIL shows a toast and any other
     * result does nothing.
     */
    private fun initVerifySdk() {
        RPVerify.start(this, token, object : RPEventListener() {
            override fun onFinish(auditResult: RPResult, code: String, msg: String) {
                when (auditResult) {
                    RPResult.AUDIT_PASS -> {
                        updateAuthStatus()
                        ToastUtils.customToast("认证成功")
                    }
                    RPResult.AUDIT_FAIL -> ToastUtils.customToast("认证失败")
                }
            }
        })
    }

    private fun getRealNameAuthResult() {
        val viewModel = getViewModel()
        viewModel.toGetRealNameAuth()
        viewModel.getRealNameAuthRes.observe(this, Observer { })
    }

    /**
     * A "111111" reply sets the local verification flag that applyChain checks;
     * getRealNameAuthResult follows in every case.
     */
    private fun updateAuthStatus() {
        val viewModel = getViewModel()
        viewModel.updateAuthStatus()
        viewModel.getUpdateAuthStatus.observe(this, Observer {
            when (it.code) {
                "111111" -> UserInfo.instance.setVerifyStatus(true)
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            getRealNameAuthResult()
        })
    }

    /**
     * Delivered on the main thread while registered; type 5 shows the success toast and goes to
     * paySuccess, type 6 only shows a toast, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccessEvent(event: TypeEvent) {
        when (event.type) {
            5 -> {
                ToastUtils.customToast("支付成功")
                paySuccess()
            }
            6 -> ToastUtils.customToast("支付失败")
            // Type 11 carries a code from WeChat auth. getAuthResult exchanges it, and on success
            // it sends the submission again.
            11 -> getAuthResult(event.params)
        }
    }

    /**
     * Expects a non-null code; on success it resubmits with the same new-or-update choice as
     * applyChain, skipping the verification check.
     */
    private fun getAuthResult(code: String?) {
        val viewModel = getViewModel()
        viewModel.authResultModel(code!!)
        viewModel.toGetAuthResult()
        viewModel.getAuthResultRes.observe(this, Observer {
            when (it.code) {
                "111111" -> if (chain != "1" && chain != "2") createOrderId() else chainPayUpdate()
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
        })
    }

    /**
     * Opens MainActivity with chain_page set to 3 and closes this screen.
     */
    private fun paySuccess() {
        val intent = Intent(BaseApp.getContext(), MainActivity::class.java)
        intent.putExtra("chain_page", 3)
        startActivity(intent)
        finish()
    }

    private fun paySuccessResult() {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.payResultModel(orderId)
        viewModel.toGetPayResult()
        viewModel.getPayResultRes.observe(this, Observer {
            when (it.code) {
                "111111" -> finish()
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    /**
     * Builds the new-order request from the synced fields; mineBean must come from a main image
     * upload on this screen, since both image fields are forced non-null.
     */
    private fun createOrderId() {
        req = ChainPayReq(
            typeId,
            childId,
            getPictureUrl(),
            mineBean?.mainImg!!,
            mineBean?.aliImg!!,
            worksDescription,
            length,
            worksName,
            bargainPrice,
            heightPrice,
            priceType,
            shape,
            width,
            years,
            amount,
            payType,
            chainType,
            remarks
        )
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.worksChainModel(req)
        viewModel.toPostChainPay()
        // The order id is kept for the payment result lookup before the pay dialog opens.
        viewModel.postChainPayRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    orderInfo = it.data
                    orderId = orderInfo?.orderId!!
                    payChainDialog(orderInfo!!)
                }
                "400001" -> if (chainType == "BAIDU") weiXinAuth()
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    /**
     * The start button pays with the given order, cancel closes the dialog, and other views are
     * ignored.
     */
    private fun payChainDialog(orderInfo: ChainPayBean) {
        DialogUtils.payBottomDialog(this, 20.0, object : DialogUtils.OnDialogClickListener {
            override fun onClick(view: View, dialog: AlertDialog) {
                when (view.id) {
                    R.id.tv_start_pay -> weiXinPay(orderInfo)
                    R.id.tv_cancel -> dialog.dismiss()
                }
            }
        })
    }

    /**
     * Copies the server-signed order fields into a PayReq; "Sign=WXPay" is the fixed package value
     * of WeChat app payment. Nothing here waits for the outcome; paySuccessEvent reacts to type 5
     * and 6 events.
     */
    private fun weiXinPay(orderInfo: ChainPayBean) {
        val iWXAPI: IWXAPI = WXAPIFactory.createWXAPI(this, null)
        iWXAPI.registerApp(orderInfo.appid)
        if (!iWXAPI.isWXAppInstalled) {
            ToastUtils.customToast("未检测到微信客户端,无法进行微信支付")
            return
        }
        val req = PayReq()
        req.appId = orderInfo.appid
        req.partnerId = orderInfo.partnerid
        req.prepayId = orderInfo.prepayid
        req.packageValue = "Sign=WXPay"
        req.nonceStr = orderInfo.noncestr
        req.timeStamp = orderInfo.timestamp
        req.sign = orderInfo.sign
        iWXAPI.sendReq(req)
    }

    /**
     * Wraps plain strings as rows with id 0 in the shared caseTypeList.
     */
    private fun arrayToList(list: Array<String>): List<CaseTypeBean> {
        if (caseTypeList.isNotEmpty()) caseTypeList.clear()
        list.forEach {
            val typeBean = CaseTypeBean(0, it)
            caseTypeList.add(typeBean)
        }
        return caseTypeList
    }

    /**
     * The listener fires when returnData is called from the confirm button below and writes the
     * chosen row to the view named by viewId.
     */
    private fun filterBottomDialog() {
        pvCustomOptions = OptionsPickerBuilder(
            this@AuthorWorksChainActivity,
            OnOptionsSelectListener { options1, options2, options3, v ->
                // An empty list (no themes, or no classifications loaded) has nothing to pick.
                if (caseTypeList.isEmpty()) return@OnOptionsSelectListener
                // options1 indexes the shared list, which still holds the rows set just before the
                // picker was shown.
                typeName = caseTypeList[options1].name
                when (viewId) {
                    R.id.tv_works_classification -> {
                        tv_works_classification.text = typeName
                        // A theme belongs to its classification, so another classification
                        // clears it.
                        if (typeId != caseTypeList[options1].id) {
                            childId = -1
                            tv_works_theme.text = "请选择"
                        }
                        // Set after the comparison above, which needs the previous typeId.
                        typeId = caseTypeList[options1].id
                    }
                    R.id.tv_works_theme -> {
                        tv_works_theme.text = typeName
                        childId = caseTypeList[options1].id
                    }
                    // The year normally comes from initDatePicker, which also sets years; this
                    // branch only changes the text.
                    R.id.tv_creation_time -> {
                        tv_creation_time.text = typeName
                    }
                    R.id.tv_works_shape -> {
                        tv_works_shape.text = typeName
                        shape = typeName
                    }
                }
            }).setLayoutRes(R.layout.dialog_bottom_filter) {
            val tvCancel: TextView = it.findViewById(R.id.tv_filter_cancel)
            val tvConfirm: TextView = it.findViewById(R.id.tv_filter_confirm)
            tvTypeName = it.findViewById(R.id.tv_filter_name)
            tvCancel.setOnClickListener {
                pvCustomOptions?.dismiss()
            }
            tvConfirm.setOnClickListener {
                pvCustomOptions?.returnData()
                pvCustomOptions?.dismiss()
            }
        }.isDialog(true)
            .setSelectOptions(0)
            .setTextColorCenter(resources.getColor(R.color.color_3D96FF))
            .setOutSideColor(resources.getColor(R.color.color_F0F0F0))
            .setOutSideCancelable(false)
            .build()
    }

    /**
     * After showing, stretches the picker container and its window to full width at the bottom,
     * with the slide animation and a 0.3 dim.
     */
    private fun showDialogBottom(dialogTitle: String) {
        tvTypeName?.text = dialogTitle
        if (pvCustomOptions != null) {
            pvCustomOptions?.show()
            val dialog = pvCustomOptions?.dialog
            if (dialog != null) {
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
                )
                params.leftMargin = 0
                params.rightMargin = 0
                val dialogContainerLayout: ViewGroup? = pvCustomOptions?.dialogContainerLayout
                dialogContainerLayout?.layoutParams = params

                val dialogWindow: Window? = dialog.window
                if (dialogWindow != null) {
                    val layoutParams = dialogWindow.attributes
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    dialogWindow.attributes = layoutParams
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                    dialogWindow.setGravity(Gravity.BOTTOM)
                    dialogWindow.setDimAmount(0.3f)
                }
            }
        }
    }

    /**
     * Year-only picker rebuilt on each open, limited from 31 December 1900 (Calendar months start
     * at 0, so 11 is December) up to today; picking 1985 sets years to "1985".
     */
    private fun initDatePicker() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(System.currentTimeMillis())
        val currentDate: String = sdf.format(date)

        val currentYear: Int = DateUtil.getYear(currentDate)
        val currentMonth: Int = DateUtil.getMonth(currentDate)
        val currentDay: Int = DateUtil.getDay(currentDate)

        startDate.set(1900, 11, 31)
        endDate.set(currentYear, currentMonth, currentDay)

        pvTime = TimePickerBuilder(this@AuthorWorksChainActivity, OnTimeSelectListener { date, v ->
            years = DateUtil.getYear(date).toString()
            tv_creation_time.text = years
        }).setType(booleanArrayOf(true, false, false, false, false, false)) //年月日时分秒
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setTitleSize(16) //标题文字大小
            .setTitleText("作品年代")
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true) //是否循环滚动
            .setTitleColor(resources.getColor(R.color.color_1D202B)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.color_0091FF)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.color_0091FF)) //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.color_F0F0F0)) //标题背景颜色
            .setBgColor(resources.getColor(R.color.white)) //滚轮背景颜色
            .setContentTextSize(18)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("年", "月", "日", "时", "分", "秒") //年月日时分秒单位
            .isCenterLabel(false) //是否显示为居中样式
            .isDialog(true)
            .build()
        showDialogBottom()
    }

    /**
     * Same placement as showDialogBottom(String) for the date picker, except the container fills
     * the height too.
     */
    private fun showDialogBottom() {
        if (pvTime != null) {
            pvTime?.show()
            val dialog = pvTime?.dialog
            if (dialog != null) {
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.BOTTOM
                )
                params.leftMargin = 0
                params.rightMargin = 0
                val dialogContainerLayout: ViewGroup? = pvTime?.dialogContainerLayout
                dialogContainerLayout?.layoutParams = params

                val dialogWindow: Window? = dialog.window
                if (dialogWindow != null) {
                    val layoutParams = dialogWindow.attributes
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    dialogWindow.attributes = layoutParams
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                    dialogWindow.setGravity(Gravity.BOTTOM)
                    dialogWindow.setDimAmount(0.3f)
                }
            }
        }
    }

    /**
     * Rebuilds a three-column grid adapter over picList, passing the visibility flag; each list
     * change calls this again so the grid shows it.
     */
    private fun initUploadAdapter(hasVisible: Boolean) {
        rv_author_works.layoutManager = GridLayoutManager(this, 3)
        upLoadAdapter = UploadAdapter(this, picList, hasVisible)
        rv_author_works.adapter = upLoadAdapter
        upLoadAdapter?.setOnUploadListener(this)
    }

    /**
     * The url argument is not used; this only opens the gallery for partial images.
     */
    override fun onUpload(url: String) {
        hasMineImage = false
        openPermission()
    }

    override fun onDelete(position: Int) {
        deleteChildImage(position)
    }

    /**
     * A list of nine entries gets a "" entry back after a removal if it has none, and the count
     * assumes one trailing "" entry: ["a", "b", ""] minus index 0 gives 1/9, and a list emptied
     * entirely gets "" back with a count of 0.
     */
    private fun deleteChildImage(position: Int) {
        if (picList.size == 9) {
            picList.removeAt(position)
            if (!picList.contains("")) picList.add(picList.size, "")
        } else {
            picList.removeAt(position)
        }
        var picSum = picList.size - 1
        if (picSum == -1) {
            picSum = 0
            picList.add("")
        }
        uploadSum = picSum
        tv_partial_img.text = "局部图（$picSum/9)"
        initUploadAdapter(true)
    }

    /**
     * Opens the gallery only when every requested permission is granted; a permanent denial offers
     * the settings dialog, and any other denial shows a toast.
     */
    private fun openPermission() {
        XXPermissions.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) openPicture()
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    if (never) startAuthorityDialog(1) else ToastUtils.customToast("获取相机权限失败")
                }
            })
    }

    /**
     * Type 1 asks for storage and type 2 for camera; any other type leaves both texts empty.
     * Confirm opens this app's settings page.
     */
    private fun startAuthorityDialog(type: Int) {
        var dialogTitle = ""
        var dialogMessage = ""
        when (type) {
            1 -> {
                dialogTitle = "请开启存储权限"
                dialogMessage = "请您允许APP访问您的相册->应用信息->权限->存储"
            }
            2 -> {
                dialogTitle = "请开启相机权限"
                dialogMessage = "请您允许APP访问您的相机->应用信息->权限->相机"
            }
        }
        DialogUtils.openAuthorityDialog(
            this,
            dialogTitle,
            dialogMessage,
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View, dialog: AlertDialog) {
                    if (view.id == R.id.tv_confirm) {
                        openAppSetting(baseContext, packageName, applicationInfo)
                    }
                }
            })
    }

    private fun openPicture() {
        // The main image allows one pick and partial images allow the remaining room, so uploadSum
        // 3 allows up to 6.
        picSum = if (hasMineImage) 1 else 9 - uploadSum
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(picSum)
            .minSelectNum(1)
            .isEnableCrop(false)
            .withAspectRatio(16, 9)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    if (result != null) {
                        if (hasMineImage) {
                            // realPath is preferred, falling back to path when it is blank.
                            filePath = if (result[0].realPath.isNullOrBlank()) {
                                result[0].path
                            } else {
                                result[0].realPath
                            }
                            uploadMineImage()
                        } else {
                            addPartImage(result)
                        }
                    }
                }

                // Cancelling the gallery leaves all state unchanged.
                override fun onCancel() {

                }
            })
    }

    private fun addPartImage(result: List<LocalMedia>) {
        if (result.isEmpty()) return
        // Uploads the selected images one by one, 500 ms apart
        val urlPath = Observable.fromIterable(result)
        val intervalTime = Observable.interval(500, TimeUnit.MILLISECONDS)
        // Pairing each image with an interval tick emits the first after 500 ms, the next after
        // 1000 ms and so on; the stream ends once the images run out.
        Observable.zip(urlPath, intervalTime, object : BiFunction<LocalMedia, Long, LocalMedia> {
            override fun apply(media: LocalMedia, aLong: Long): LocalMedia {
                return media
            }

        })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<LocalMedia> {
                override fun accept(media: LocalMedia) {
                    upLoadChildImage(media.realPath)
                }
            }).subscribe()
    }

    /**
     * Uploads the chosen main image; success stores the result and shows it, and a failure keeps
     * the previous main image.
     */
    private fun uploadMineImage() {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.uploadFile(filePath)
        viewModel.uploadMineFile()
        viewModel.uploadFileMineRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    mineBean = it.data
                    mineImg = mineBean?.mainImg!!
                    setMineImage()
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        })
    }

    /**
     * Shows the aliImg URL of the upload, while mineImg keeps mainImg for the check in applyChain.
     */
    private fun setMineImage() {
        tv_main_img.text = "主图(1/1)"
        tv_mine_delete.visibility = View.VISIBLE
        Glide.with(this)
            .load(mineBean?.aliImg)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.iv_add_image)
            .placeholder(R.drawable.iv_add_image)
            .into(iv_main_img)
    }

    /**
     * Each upload uses its own model and observer; a success hands the returned URL to
     * addChildImage, and an empty code shows a network message.
     */
    private fun upLoadChildImage(urlPath: String) {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.uploadFile(urlPath)
        viewModel.postUploadFile()
        viewModel.uploadFileSizeRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    picturePath = it.data!!
                    addChildImage()
                }
                "000000" -> ToastUtils.customLongToast(it.msg ?: "图片上传失败")
            }
            // Runs after the branches above, so an empty code still gets a toast.
            if (it.code.isNullOrEmpty()) ToastUtils.customToast(it.msg ?: "网络连接不稳定,请重试")
            closeLoadingDialog()
        })
    }

    /**
     * The count is taken before the insert and includes the "" entry, so ["a", ""] shows 2/9,
     * matching the two images once the new URL goes in at the front. Duplicate URLs are skipped,
     * and at ten entries the last one is dropped, so 8 images plus "" and one upload give 9
     * images.
     */
    private fun addChildImage() {
        val picSum = picList.size
        tv_partial_img.text = "局部图（$picSum/9)"
        uploadSum = picSum
        if (picSum >= 0) {
            if (!picList.contains(picturePath)) picList.add(0, picturePath)
            if (picList.size == 10) picList.removeAt(9)
        }
        initUploadAdapter(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the subscription made in initData.
        EventBus.getDefault().unregister(this)
    }

}
