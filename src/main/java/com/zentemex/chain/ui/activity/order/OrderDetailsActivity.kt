/*
 * Shows either one of the user's orders or one of the user's listed works, chosen by the
 * hasMyOrder extra. initData injects the extras, registers with EventBus and fetches order info or
 * sell details. The success response is stored in infoBean and address and then drawn by
 * initOrderInfo, whose layout depends on status or type. Clicks go through onClick to paying,
 * confirming receipt, toggling the listing, cancelling or deleting, entering a tracking number,
 * calling, or copying text. Successful actions either fetch the details again or post
 * TypeEvent(12) and finish. onDestroy unregisters from the bus and stops the payment countdown.
 */
package com.zentemex.chain.ui.activity.order

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.MyOrderModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.activity.address.SelectAddressActivity
import com.zentemex.chain.utils.DialogUtils
import com.bumptech.glide.Glide
import com.belrerel.framework.config.Constant
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.AppUtils
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.framework.utils.openAppSetting
import com.belrerel.retrofit.entity.AddressInfo
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.Order
import com.belrerel.retrofit.entity.OrderInfoBean
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailsActivity : BaseActivity<MyOrderModel>() {

    /**
     * Filled from the "data" extra. It is read only in initData, and only when hasMyOrder is true,
     * to take its id as orderId.
     */
    @JvmField
    @Autowired(name = "data")
    var orderBean: Order? = null

    /**
     * Holds the "id" extra, or the orderBean's id. getOrderInfo, goToPay and getConfirmReceipt all
     * send it.
     */
    @JvmField
    @Autowired(name = "id")
    var orderId: String = ""

    /**
     * Holds the "product_id" extra. getSellDetails uses it only on the path where hasMyOrder is
     * false.
     */
    @JvmField
    @Autowired(name = "product_id")
    var productId: String = ""

    /**
     * Selects the mode for the whole screen. true means order details keyed by status; false means
     * work details keyed by type.
     */
    @JvmField
    @Autowired(name = "has_order")
    var hasMyOrder: Boolean = false
    /**
     * Kept so that onDestroy can cancel the timer started for unpaid orders.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The last details that loaded successfully. It stays null until a "111111" response arrives,
     * so clicks before then read null: delete and cancel return early, and the "!!" calls throw.
     */
    private var infoBean: OrderInfoBean? = null
    /**
     * Set with toString() on a nullable value, so a missing address becomes the text "null".
     * onClick treats that text and an empty string alike as no address.
     */
    private var address: String = ""
    private var addressInfo: AddressInfo? = null
    /**
     * The address id sent with the pay request. It comes from the loaded order or from the address
     * picked in SelectAddressActivity.
     */
    private var addressId: String = ""

    override fun getViewModel(): MyOrderModel {
        return MyOrderModel()
    }

    override fun initData() {

        // Must run before hasMyOrder, orderBean, orderId and productId are read below. Without it
        // they keep their defaults, and the screen always takes the sell details path with an
        // empty productId.
        ARouter.getInstance().inject(this)
        // Needed for orderDetailsEvent to receive events. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.tv_center_text).text =
            resources.getString(R.string.order_details)
        // The observers in getOrderInfo and getSellDetails close this dialog once any response
        // code arrives.
        openLoadingDialog()
        if (hasMyOrder) {
            // An order passed as an object overrides the "id" extra. When orderBean is null,
            // orderId keeps whatever "id" carried.
            orderBean?.let { orderId = it.id.toString() }
            getOrderInfo()
        } else {
            getSellDetails()
        }
    }

    private fun getSellDetails() {
        // Each fetch helper follows the same steps. It takes a model from getViewModel, sets the
        // request parameters, starts the request, then observes the result with this activity as
        // lifecycle owner.
        val mViewModel = getViewModel()
        mViewModel.sellDetailsModel(productId)
        mViewModel.toGetSellDetails()
        // On "111111" the data is stored and drawn, and on "000000" the server message is shown.
        // Any other code only closes the loading dialog.
        mViewModel.getSellDetailsRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    infoBean = res.data
                    address = infoBean?.address.toString()
                    initOrderInfo(infoBean)

                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
            closeLoadingDialog()
        }

    }

    private fun getOrderInfo() {
        val mViewModel = getViewModel()
        mViewModel.myOrderModel(orderId)
        mViewModel.toGetOrderInfo()
        mViewModel.getOrderInfoRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    infoBean = res.data
                    // toString() on a missing addressId gives the text "null". That text is what
                    // goToPay sends unless the user picks an address first.
                    addressId = infoBean?.addressId.toString()
                    address = infoBean?.address.toString()
                    initOrderInfo(infoBean)
                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    /**
     * Does nothing for null info. Otherwise it draws the order layout (hasMyOrder, branching on
     * status) or the work layout (branching on type), then fills the fields both layouts share.
     */
    private fun initOrderInfo(info: OrderInfoBean?) {
        if (info != null) {

            if (hasMyOrder) {
                //订单详情
                if (!info.seconds.isNullOrEmpty()) {
                    // seconds is a string of remaining seconds. toLong throws
                    // NumberFormatException if it holds anything but a number.
                    startCountDown(info.seconds.toLong())
                }
                // With an address: location icon, full address and contact name with the phone
                // masked by AppUtils.getStarPhone. Without one: add-address icon and prompt text
                // only.
                if (!info.address.isNullOrEmpty()) {
                    val drawable: Drawable =
                        resources.getDrawable(R.drawable.iv_address_location)
                    findViewById<TextView>(R.id.tv_add_address).setCompoundDrawablesWithIntrinsicBounds(
                        drawable,
                        null,
                        null,
                        null
                    )
                    findViewById<TextView>(R.id.tv_add_address).compoundDrawablePadding = 10
                    findViewById<TextView>(R.id.tv_personal_info).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_add_address).text =
                        info.province + info.city + info.area + info.address
                    findViewById<TextView>(R.id.tv_personal_info).text =
                        info.contactPeople + "  " + AppUtils.getStarPhone(info.contactMobile)

                } else {
                    val drawable: Drawable =
                        resources.getDrawable(R.drawable.iv_add_address)
                    findViewById<TextView>(R.id.tv_add_address).setCompoundDrawablesWithIntrinsicBounds(
                        drawable,
                        null,
                        null,
                        null
                    )
                    findViewById<TextView>(R.id.tv_add_address).compoundDrawablePadding = 10
                    findViewById<TextView>(R.id.tv_add_address).text =
                        resources.getString(R.string.add_new_address)
                }
                findViewById<TextView>(R.id.tv_works_price).text = "¥ " + info.productPrice
                findViewById<TextView>(R.id.tv_order_total).text = "¥ " + info.realAmount
                // "0" means awaiting payment, "1" and "2" awaiting receipt, "3" complete and "4"
                // cancelled. Any other status leaves these views as the layout inflated them.
                when (info.status) {
                    "0" -> {

                        findViewById<TextView>(R.id.tv_pay_status).text = "等待支付，剩余"
                        findViewById<TextView>(R.id.tv_count_down).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_order_delete).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_order_trade).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.ll_pay_money).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_order_time).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_submit_time).text = info.createTime
                        findViewById<TextView>(R.id.tv_cancel_order).text =
                            resources.getString(R.string.cancel_order)
                        findViewById<TextView>(R.id.tv_now_pay).text =
                            resources.getString(R.string.now_pay_money)
                        // Only an unpaid order keeps the address row clickable. Every other status
                        // disables it, so the address cannot be changed after payment.
                        findViewById<RelativeLayout>(R.id.rl_add_address).isEnabled = true
                        findViewById<TextView>(R.id.tv_pay_money_value).text =
                            "¥ " + info.oughtAmount
                    }
                    "1", "2" -> {
                        findViewById<TextView>(R.id.tv_pay_status).text = "等待收货"
                        findViewById<LinearLayout>(R.id.ll_order_trade).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_pay_money_text).visibility =
                            View.INVISIBLE
                        findViewById<RelativeLayout>(R.id.ll_pay_money).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_pay_time).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_order_time).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_submit_time).text = info.createTime
                        findViewById<View>(R.id.view_horizontal_one).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_add_address).isEnabled = false
                        // Here tv_now_pay means confirm receipt. onClick checks the same statuses
                        // "1" and "2" to route the tap to confirmReceipt.
                        findViewById<TextView>(R.id.tv_now_pay).text =
                            resources.getString(R.string.confirm_receipt)
                        findViewById<TextView>(R.id.tv_time_value).text =
                            info.payTime
                        // The tracking row appears only once a number exists. It is disabled, so
                        // tapping it does not open the input dialog, and iv_copy copies the number
                        // instead.
                        if (!info.expressNo.isNullOrEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_logistics_layout).visibility =
                                View.VISIBLE
                            findViewById<ImageView>(R.id.iv_copy).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_input_number).isEnabled = false
                            findViewById<TextView>(R.id.tv_input_number).text =
                                "物流单号: " + info.expressNo
                            findViewById<TextView>(R.id.tv_input_number).setTextColor(
                                resources.getColor(
                                    R.color.color_9B9B9B
                                )
                            )
                        }
                    }
                    "3" -> {
                        //交易完成
                        findViewById<TextView>(R.id.tv_pay_status).text = "交易完成"
                        findViewById<LinearLayout>(R.id.ll_trade_complete).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_order_trade).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.ll_pay_money).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_order_time).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_pay_time).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_time_value).text =
                            info.payTime
                        findViewById<RelativeLayout>(R.id.rl_add_address).isEnabled =
                            false
                        if (!info.expressNo.isNullOrEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_logistics_layout).visibility =
                                View.VISIBLE
                            findViewById<ImageView>(R.id.iv_copy).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_input_number).isEnabled = false
                            findViewById<TextView>(R.id.tv_input_number).text =
                                "物流单号: " + info.expressNo
                            findViewById<TextView>(R.id.tv_input_number).setTextColor(
                                resources.getColor(
                                    R.color.color_9B9B9B
                                )
                            )
                        }
                        // A work already on the chain gets a greyed, disabled button. Otherwise
                        // the button is blue and its click opens AuthorWorksChainActivity with
                        // this product id.
                        if (info.isChain) {
                            findViewById<TextView>(R.id.tv_chain_pay).isEnabled = false
                            findViewById<TextView>(R.id.tv_chain_pay).setTextColor(
                                resources.getColor(
                                    R.color.color_9B9B9B
                                )
                            )
                            findViewById<TextView>(R.id.tv_chain_pay).setBackgroundResource(R.drawable.bg_9b9b9b_stroke_10)
                        } else {
                            findViewById<TextView>(R.id.tv_chain_pay).isEnabled = true
                            findViewById<TextView>(R.id.tv_chain_pay).setTextColor(
                                resources.getColor(
                                    R.color.color_3D96FF
                                )
                            )
                            findViewById<TextView>(R.id.tv_chain_pay).setBackgroundResource(R.drawable.bg_3d96ff_stroke_10)
                        }

                    }
                    "4" -> {
                        //已取消
                        findViewById<TextView>(R.id.tv_pay_status).text = "已取消"
                        findViewById<TextView>(R.id.tv_pay_money_value).text =
                            "¥ " + info.oughtAmount
                        // Hiding the whole bottom bar removes pay, cancel and delete for cancelled
                        // orders.
                        findViewById<LinearLayout>(R.id.ll_order_bottom).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.rl_add_address).isEnabled = false
                    }
                }
            } else {
                //作品详情
                findViewById<LinearLayout>(R.id.ll_add_address).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pay_type).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_order_status).visibility = View.VISIBLE
                findViewById<View>(R.id.view_horizontal_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_works_price).text = "¥ " + info.productPrice
                findViewById<TextView>(R.id.tv_order_total).text = "¥ " + info.realAmount
                // For a work, type "0" shows a take-down button, "2" shows the buyer's address and
                // tracking entry, and "1" shows review state from status. Any other type leaves
                // these views unchanged.
                when (info.type) {
                    "0" -> {
                        //上架中
                        findViewById<LinearLayout>(R.id.ll_order_status).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_add_address).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.ll_pay_money).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_pay_money_text).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tv_pay_money_value).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tv_now_pay).setBackgroundResource(R.drawable.bg_f7b500_10)
                        // Here tv_now_pay means the shelf toggle; onClick routes it to
                        // getSelfUpdate when hasMyOrder is false.
                        findViewById<TextView>(R.id.tv_now_pay).text = "下架"
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_review_text).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_review_status).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_put_self).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_address_info).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_order_info_address).text =
                            info.province + info.city + info.area + info.address
                        findViewById<TextView>(R.id.tv_receiver_name).text =
                            info.contactPeople
                        findViewById<TextView>(R.id.tv_receiver_mobile).text =
                            info.contactMobile
                        findViewById<TextView>(R.id.tv_review_text).text = "订单已支付"
                        findViewById<TextView>(R.id.tv_review_status).text =
                            "完成时间: " + info.completeTime
                        findViewById<LinearLayout>(R.id.ll_logistics_layout).visibility =
                            View.VISIBLE
                        // With no tracking number, the field is enabled in red, so a tap opens
                        // inputLogisticsDialog. With one, it is disabled and grey, and the copy
                        // icon appears.
                        if (info.expressNo.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_input_number).text = "输入物流单号"
                            findViewById<TextView>(R.id.tv_input_number).isEnabled = true
                            findViewById<TextView>(R.id.tv_input_number).setTextColor(
                                resources.getColor(
                                    R.color.color_E31629
                                )
                            )
                        } else {
                            findViewById<TextView>(R.id.tv_input_number).isEnabled = false
                            findViewById<TextView>(R.id.tv_input_number).text =
                                "物流单号: " + info.expressNo
                            findViewById<TextView>(R.id.tv_input_number).setTextColor(
                                resources.getColor(
                                    R.color.color_9B9B9B
                                )
                            )
                            findViewById<ImageView>(R.id.iv_copy).visibility =
                                View.VISIBLE
                        }
                    }
                    "1" -> {
                        // Review state for type "1". Statuses "1" and "2" show the same passed
                        // text, and any other status changes nothing.
                        when (info.status) {
                            "0" -> {
                                findViewById<LinearLayout>(R.id.ll_add_address).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.tv_review_text).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_review_status).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_put_self).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_review_status).text =
                                    "审核中"
                            }
                            "3" -> {
                                findViewById<TextView>(R.id.tv_review_text).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_review_status).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_review_status).text = "未通过"
                                findViewById<TextView>(R.id.tv_put_self).visibility =
                                    View.GONE
                            }
                            "1" -> {
                                findViewById<TextView>(R.id.tv_review_status).text = "已通过"
                                findViewById<TextView>(R.id.tv_review_text).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_review_status).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_put_self).visibility =
                                    View.GONE
                            }
                            "2" -> {
                                findViewById<TextView>(R.id.tv_review_status).text = "已通过"
                                findViewById<TextView>(R.id.tv_review_text).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_review_status).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_put_self).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }


            // Set on every render, replacing the previous listener. It copies this info's orderNo,
            // so it always copies the most recently loaded number.
            findViewById<ImageView>(R.id.iv_copy_order_number).setOnClickListener {
                val cmb: ClipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                //被粘贴内容
                cmb.setPrimaryClip(ClipData.newPlainText("Label", info.orderNo))
                ToastUtils.customToast("已复制")
            }

            // With no user name, only the product name appears inside the title marks.
            if (info.userName.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_works_name).text = "《" + info.productName + "》"
            } else {
                findViewById<TextView>(R.id.tv_works_name).text =
                    info.userName + "《" + info.productName + "》"

            }
            // For example, length 60 and width 40 give "60cm*40cm".
            findViewById<TextView>(R.id.tv_works_size).text =
                info.length.toString() + "cm*" + info.width.toString() + "cm"
            findViewById<TextView>(R.id.tv_order_number).text = info.orderNo
            findViewById<TextView>(R.id.tv_submit_time).text = info.createTime
            // The same grey drawable serves as placeholder and error image, so a failed load looks
            // like a load still in progress.
            Glide.with(this).load(info.mainImageAli).placeholder(R.drawable.bg_f0f0f0_10)
                .error(R.drawable.bg_f0f0f0_10)
                .into(findViewById(R.id.iv_works_icon))
        }
    }

    /**
     * Every view registered here routes to onClick below, which switches on the view id.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_add_address).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel_order).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_order_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_del_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_now_pay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_chain_pay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_apply_sale).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_input_number).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_address_icon).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Drops a second tap that comes too soon after the first, so a request or dialog is not
        // started twice.
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
            // tv_now_pay has three meanings. For an order with status "1" or "2" it confirms
            // receipt; for any other order status it pays after the address check; for a work it
            // toggles the listing.
            R.id.tv_now_pay -> {
                if (hasMyOrder) {
                    if (infoBean?.status == "1" || infoBean?.status == "2") {
                        confirmReceipt()
                    } else {
                        // address may hold the literal "null" (see getOrderInfo), so both empty and
                        // "null" count as no address.
                        if (address.isNullOrEmpty() || address == "null") {
                            ToastUtils.customToast("请添加地址")
                            return
                        }
                        goToPay(orderId)
                    }
                } else {
                    getSelfUpdate()
                }
            }
            R.id.rl_add_address -> {
                // The chosen address comes back through onActivityResult under the same
                // Constant.REQUEST_CODE.
                startActivityForResult(
                    Intent(this, SelectAddressActivity::class.java),
                    Constant.REQUEST_CODE
                )
            }
            R.id.tv_cancel_order -> {
                cancelOrder()
            }
            // Both delete views lead to the same confirmation dialog.
            R.id.tv_del_order, R.id.ll_order_delete -> {
                deleteOrder()
            }

            R.id.tv_apply_sale -> {
                applySaleDialog()
            }
            R.id.tv_input_number -> {
                inputLogisticsDialog()
            }
            R.id.iv_copy -> {
                copyContentInfo(infoBean?.expressNo)
            }
            R.id.tv_chain_pay -> {
                // The title, type and chain extras are fixed. product_id is null if the details
                // have not loaded yet.
                ARouter.getInstance()
                    .build("/ui/AuthorWorksChainActivity")
                    .withString("title", "溯源上链")
                    .withString("type", "BAIDU")
                    .withString("chain", "2")
                    .withString("product_id", infoBean?.productId)
                    .navigation()
            }
            R.id.iv_address_icon -> {
                // Address, contact and mobile are joined with spaces. toString() turns a missing
                // field into the text "null".
                val copyContent =
                    infoBean?.address.toString() + " " + infoBean?.contactPeople.toString() + " " + infoBean?.contactMobile.toString()
                copyContentInfo(copyContent)

            }
        }
    }

    /**
     * Replaces the clipboard's primary clip with copyContent under the label "Label" and confirms
     * with a toast.
     */
    private fun copyContentInfo(copyContent: String?) {
        val cmb: ClipboardManager =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        //被粘贴内容
        cmb.setPrimaryClip(ClipData.newPlainText("Label", copyContent))
        ToastUtils.customToast("已复制")
    }

    private fun applySaleDialog() {
        // Tapping the phone number starts the call-permission flow, and tapping cancel dismisses
        // the dialog. Other views in the dialog do nothing.
        DialogUtils.applySaleDialog(
            this,
            "000-00000000",
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View?, dialog: AlertDialog) {
                    when (view?.id) {
                        R.id.tv_phone_number -> {
                            openPermission()
                        }
                        R.id.tv_cancel -> {
                            dialog.cancel()
                        }
                    }
                }
            })
    }

    private fun openPermission() {
        // callPhone runs only when every requested permission is granted. A permanent denial opens
        // the settings dialog, and any other denial shows a toast.
        XXPermissions.with(this).permission("android.permission.CALL_PHONE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        callPhone()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        startAuthorityDialog()
                    } else {
                        ToastUtils.customToast("获取拨打电话权限失败")
                    }
                }
            })
    }

    private fun startAuthorityDialog() {
        DialogUtils.openAuthorityDialog(this,
            "请开启拨打电话权限",
            "请您允许APP访问您的相册->应用信息->权限->电话",
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View, dialog: AlertDialog) {
                    if (view.id == R.id.tv_confirm) {
                        // Only the confirm button acts. It opens this app's system settings page
                        // so the user can grant the phone permission by hand.
                        openAppSetting(baseContext, packageName, applicationInfo)
                    }
                }
            })
    }

    private fun callPhone() {
        // ACTION_CALL places the call without the dialer's confirmation step, which is why the
        // CALL_PHONE permission is requested first.
        val intent = Intent(Intent.ACTION_CALL)
        val data: Uri = Uri.parse("tel:" + "0000-00000000")
        intent.data = data
        startActivity(intent)
    }

    /**
     * 输入物流单号弹框
     */
    private fun inputLogisticsDialog() {
        // Only the three-argument callback, which carries the entered number, does anything. The
        // two-argument one is empty.
        DialogUtils.submitLogisticsDialog(this, object : DialogUtils.OnDialogPayListener {
            override fun onClick(view: View?, dialog: AlertDialog?) {

            }

            override fun onClick(view: View?, dialog: AlertDialog?, expressNo: String) {
                submitExpressNumber(expressNo)
            }
        })
    }

    private fun submitExpressNumber(expressNo: String) {
        val mViewModel = getViewModel()
        openLoadingDialog()
        // The "!!" throws if the details have not loaded or carry no orderId.
        mViewModel.myOrderModel(expressNo, infoBean?.orderId!!)

        mViewModel.toSaveExpressNo()
        mViewModel.postSaveExpressNoRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    // Tracking entry exists only in the work layout (type "2"), so a successful
                    // save fetches the sell details again to redraw it.
                    getSellDetails()
                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    /**
     * 作品上架/下架
     */
    private fun getSelfUpdate() {
        openLoadingDialog()
        val mViewModel = getViewModel()
        // Type "0" sends "1" and type "1" sends "2". Any other type sets no parameters, but
        // toGetUpdateSelf still runs below.
        when (infoBean?.type) {
            "0" -> {
                mViewModel.mySellModel(infoBean?.productId!!, "1")
            }
            "1" -> {
                mViewModel.mySellModel(infoBean?.productId!!, "2")

            }
        }
        mViewModel.toGetUpdateSelf()
        mViewModel.getUpdateSelfRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    getSellDetails()
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    private fun startCountDown(diffTime: Long) {
        // diffTime is in seconds and becomes milliseconds, with one tick per second.
        countDownTimer = object : CountDownTimer(diffTime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 去除时和分，留秒数。时分秒除以3600
                var seconds = millisUntilFinished / 1000
                // Hours are removed before minutes, so minute stays below 60. For example, 125 s
                // gives hour 0, minute 2, seconds 5, shown as "2:05". 3725 s gives hour 1 and also
                // shows "2:05".
                val hour = seconds / 3600 // 小时
                seconds -= hour * 3600 // 减去小时剩下的秒数
                val minute = seconds / 60 // 分钟
                seconds -= minute * 60 // 减去分钟剩下的秒数
                if (seconds < 10) {
                    findViewById<TextView>(R.id.tv_count_down).text =
                        "$minute:0$seconds"
                } else {
                    findViewById<TextView>(R.id.tv_count_down).text =
                        "$minute:$seconds"
                }

            }

            override fun onFinish() {
                // Set explicitly because the last onTick may not land exactly on zero.
                findViewById<TextView>(R.id.tv_count_down).text = "00:00"
            }
        }.start()
    }

    /**
     * EventBus delivers this on the main thread, so it may touch the UI. Type 5 closes the screen
     * and every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderDetailsEvent(event: TypeEvent) {
        when (event.type) {
            5 -> {
                finish()
            }
        }
    }

    /**
     * 微信支付购买作品
     */
    private fun goToPay(orderId: String) {
        val mViewModel = getViewModel()
        // Sends the order id, the fixed platform "android" and the current addressId. On success
        // the "!!" throws if the response has no data.
        mViewModel.worksDetailsModel(orderId, "android", addressId)
        mViewModel.toGetOrderPay()
        mViewModel.getOrderPayRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    weiXinPay(res.data!!)
                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    private fun weiXinPay(orderInfo: ChainPayBean) {
        // The API is created without an app id, then registered with the appid from the server
        // response before it is used.
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(this, null)

        msgApi.registerApp(orderInfo.appid)

        // Without the WeChat app installed, only a toast is shown and no pay request is sent.
        if (!msgApi.isWXAppInstalled) {
            ToastUtils.customToast("未检测到微信客户端,无法进行微信支付")
            return
        }
        val request = PayReq()
        request.appId = orderInfo.appid
        request.partnerId = orderInfo.partnerid
        request.prepayId = orderInfo.prepayid
        // "Sign=WXPay" is the fixed package value for WeChat app payment. The sign and the other
        // fields come from the server unchanged.
        request.packageValue = "Sign=WXPay"
        request.nonceStr = orderInfo.noncestr
        request.timeStamp = orderInfo.timestamp
        request.sign = orderInfo.sign
        msgApi.sendReq(request)
    }

    private fun confirmReceipt() {
        DialogUtils.myOrderDialog(
            this,
            "提示",
            "是否确认收货？",
            "取消",
            "确认",
            object : DialogUtils.OnDialogClickListener {
                // Only the confirm button acts. Any other click is ignored here and left to the
                // dialog.
                override fun onClick(view: View?, dialog: AlertDialog) {
                    when (view?.id) {
                        R.id.tv_confirm -> {
                            getConfirmReceipt()
                        }
                    }
                }
            })
    }

    private fun getConfirmReceipt() {
        val mViewModel = getViewModel()
        openLoadingDialog()
        // orderId holds the "id" extra, or the id of the orderBean passed in the intent.
        mViewModel.myOrderModel(orderId)
        mViewModel.toGetConfirmReceipt()
        mViewModel.getConfirmReceiptRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    // A successful confirmation fetches the order again, so the status section
                    // redraws as complete.
                    getOrderInfo()
                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }


    private fun deleteOrder() {
        DialogUtils.myOrderDialog(
            this,
            "提示",
            "是否删除该订单？",
            "取消",
            "确认",
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View?, dialog: AlertDialog) {
                    when (view?.id) {
                        R.id.tv_confirm -> {
                            // A null id from unloaded details makes getDeleteOrder return at once
                            // without a request.
                            getDeleteOrder(infoBean?.id)
                        }
                    }
                }
            })
    }

    private fun getDeleteOrder(orderId: String?) {
        if (orderId.isNullOrEmpty()) return
        val mViewModel = getViewModel()
        openLoadingDialog()
        mViewModel.myOrderModel(orderId)
        mViewModel.toGetDeleteOrder()
        // Success posts TypeEvent(12) and closes this screen instead of redrawing it. "000000"
        // only shows the message.
        mViewModel.getOrderDeleteRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    refreshOrderData()
                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    private fun cancelOrder() {
        DialogUtils.myOrderDialog(
            this,
            "提示",
            "您将取消当前订单，请确认是否取消。",
            "我点错了",
            "确认取消",
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View?, dialog: AlertDialog) {
                    when (view?.id) {
                        R.id.tv_confirm -> {
                            // A null or empty id makes getCancelOrder return without a request.
                            getCancelOrder(infoBean?.id)
                        }
                    }
                }
            })
    }

    private fun getCancelOrder(orderId: String?) {
        if (orderId.isNullOrEmpty()) return
        val mViewModel = getViewModel()
        mViewModel.myOrderModel(orderId)
        mViewModel.toGetCancelOrder()
        // Same outcome as deletion: success posts TypeEvent(12) and finishes, and "000000" shows
        // the message.
        mViewModel.getCancelOrderRes.observe(this) { res ->
            when (res.code) {
                "111111" -> {
                    refreshOrderData()
                }
                "000000" -> {
                    ToastUtils.customToast(res.msg ?: "")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the address picker's request code together with its success result code;
        // any other result leaves the current address.
        if (requestCode == Constant.REQUEST_CODE) {//请求码
            if (resultCode == Constant.RESULT_CODE) {//返回码
                val extra = data?.getSerializableExtra("data")
                // The safe cast leaves addressInfo null when the extra is missing or of another
                // type, and then nothing changes.
                addressInfo = extra as? AddressInfo
                if (addressInfo != null) {
                    findViewById<TextView>(R.id.tv_add_address).text =
                        addressInfo!!.addressDetail
                    findViewById<TextView>(R.id.tv_personal_info).text =
                        addressInfo!!.contactName + "  " + AppUtils.getStarPhone(addressInfo!!.contactMobile)
                    findViewById<TextView>(R.id.tv_personal_info).visibility = View.VISIBLE
                    // addressId and address are both updated here, so the next pay request uses
                    // this address and passes the address check.
                    addressId = addressInfo!!.id.toString()
                    address = addressInfo!!.addressDetail
                }


            }
        }
    }

    /**
     * Posts TypeEvent(12) on the default bus, then closes this screen.
     */
    private fun refreshOrderData() {
        EventBus.getDefault().post(TypeEvent(12))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initData, so this activity no longer receives events after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
        // Stops further ticks from writing to tv_count_down after the activity is gone.
        countDownTimer?.cancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_details
    }
}
