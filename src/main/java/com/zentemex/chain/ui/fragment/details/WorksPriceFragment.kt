/*
 * Shows one artwork's detail and price screen, and runs its purchase, bargaining, deposit, follow
 * and identity-check flows. Loading starts in initData, which fetches the product. That observer
 * fills the image list, the pager and the detail views, then fetches the bargain records. Each
 * action asks getViewModel for a new model, starts one request and observes that model's LiveData,
 * and the observer picks the next step: an order screen, a bargain dialog, a deposit prompt
 * leading to WeChat Pay, or the real-name SDK. productInfo, imgList, recordList and type are the
 * state these steps share, so most taps need the product to have loaded first.
 */
package com.zentemex.chain.ui.fragment.details

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.zentemex.chain.R
import com.zentemex.chain.model.WorksDetailsModel
import com.zentemex.chain.ui.adapter.ImageScrollAdapter
import com.zentemex.chain.ui.fragment.BaseFragment
import com.zentemex.chain.utils.DialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrerel.framework.BaseApp
import com.belrerel.framework.utils.AppUtils
import com.belrerel.framework.utils.DensityUtils
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.BargainBean
import com.belrerel.retrofit.entity.ChainPayBean
import com.belrerel.retrofit.entity.ProductInfoBean
import com.belrerel.retrofit.entity.RecordBean
import com.belrerel.retrofit.entity.UserInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 价格面
 */
class WorksPriceFragment : BaseFragment<WorksDetailsModel>() {

    /**
     * Number on the left of the page counter: the pager index plus one.
     */
    private var currentPage = 0
    /**
     * Image count on the right of the counter. It is only updated when at least one usable URL is
     * found.
     */
    private var totalCount = 0
    /**
     * URLs kept by initCurrentPage. The pager adapter, the counter and the stacked thumbnails all
     * read this same list.
     */
    private var imgList = java.util.ArrayList<String>()
    /**
     * Starting pager page, also sent to the large-image screen. Nothing in this class changes it,
     * and page swipes do not update it.
     */
    var position = 0
    /**
     * Last product loaded by getWorksDetails. It is null until the first load with code 111111,
     * and several click handlers unwrap it with !!, which throws before then.
     */
    private var productInfo: ProductInfoBean? = null
    private var bargainBean: BargainBean? = null
    /**
     * Records from the last bargain-record fetch, handed to every bargain dialog that opens.
     */
    private var recordList: List<RecordBean>? = null
    /**
     * Read from the id argument with toString, so a missing argument becomes the text null rather
     * than an empty string.
     */
    private var productId = ""
    private var name = ""
    /**
     * Order type sent with the buy request: 2 when priceType is 1, and 1 otherwise. It stays empty
     * until the product loads.
     */
    private var type = ""
    /**
     * Identity-check token from the server, passed to RPVerify.start.
     */
    private var token: String? = ""

    /**
     * Each call builds a new model, so every request in this class observes its own LiveData with
     * the fragment as lifecycle owner. Responses from different requests never arrive on one
     * shared stream.
     */
    override fun getViewModel(): WorksDetailsModel {

        return WorksDetailsModel()
    }

    /**
     * The -1 flag makes the chained bargain-record fetch store records without opening the bargain
     * dialog. The loading dialog opened here is closed by the details observer.
     */
    override fun initData() {
        name = arguments?.getString("title").toString()
        productId = arguments?.getString("id").toString()
        requireView().findViewById<LinearLayout>(R.id.ll_back_layout).visibility = View.GONE
        openLoadingDialog()
        getWorksDetails("-1", null)
    }

    /**
     * typeFlag and alertDialog pass through to getBargainRecord: -1 only refreshes the records,
     * while 0 or 1 reopens the bargain dialog in place of alertDialog. The record fetch and the
     * loader close run for every response code, not only 111111.
     */
    private fun getWorksDetails(typeFlag: String, alertDialog: AlertDialog?) {
        getViewModel().apply {
            worksDetailsModel(productId)
            toGetWorksDetails()
            getWorksDetailsRes.observe(this@WorksPriceFragment, Observer { res ->
                when (res.code) {
                    "111111" -> {
                        productInfo = res.data
                        // Must run before initGoodsData and setAdapter, because both read the
                        // imgList built here.
                        initCurrentPage()
                        initGoodsData()
                        setAdapter()
                    }
                    "000000" -> ToastUtils.customToast(res.msg ?: "")
                }
                getBargainRecord(typeFlag, alertDialog)
                closeLoadingDialog()
            })
        }
    }

    private fun initGoodsData() {
        productInfo?.let {
            requireView().findViewById<TextView>(R.id.tv_artist).text = it.userName//艺术家
            requireView().findViewById<TextView>(R.id.artist_introduce).text = it.userIntroduce//艺术家介绍
            requireView().findViewById<TextView>(R.id.tv_works_name).text = it.productName//作品名称
            requireView().findViewById<TextView>(R.id.tv_author_name).text = it.userName//作者
            requireView().findViewById<TextView>(R.id.tv_specification).text = it.model//规格
            requireView().findViewById<TextView>(R.id.tv_years).text = it.year//年代
            requireView().findViewById<TextView>(R.id.tv_theme).text = it.childType//主题
            requireView().findViewById<TextView>(R.id.tv_work_number).text = it.code//作品编号
            requireView().findViewById<TextView>(R.id.tv_block_chain_number).text = it.txHash//区块链编号
            requireView().findViewById<TextView>(R.id.tv_works_desc).text = it.productIntroduce//作品简介
            requireView().findViewById<TextView>(R.id.tv_look_more).text = "查看更多" + it.productCount + "幅作品"//查看更多
            requireView().findViewById<TextView>(R.id.tv_direct_price).text = "当前¥" + it.cutPrice
            if (it.userName.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_author).text = "《${it.productName}》"//作者
            } else {
                requireView().findViewById<TextView>(R.id.tv_author).text =
                    it.userName + " 《${it.productName}》"//作者
            }
            // priceType 1 keeps the bargaining box and labels the price 议价. Any other value labels
            // it 一口价, hides the bargaining box and the two-part buy row, and shows the single
            // direct-buy button instead.
            if (it.priceType == "1") {
                type = "2"
                requireView().findViewById<TextView>(R.id.tv_bargain).text = "议价"
                requireView().findViewById<TextView>(R.id.tv_price).text = "¥ " + it.price
            } else {
                type = "1"
                requireView().findViewById<TextView>(R.id.tv_bargain).text = "一口价"
                requireView().findViewById<TextView>(R.id.tv_price).text = "¥ " + it.price
                requireView().findViewById<RelativeLayout>(R.id.rl_bargaining_price).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_direct_purchase).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_direct_buy).visibility = View.VISIBLE
            }
            // When cutPriceStatus is true, the box gets a tick icon, another background and the
            // text 议价成功. onClick reads the same flag to skip the deposit check.
            if (it.cutPriceStatus) {
                val iv = context?.resources?.getDrawable(R.drawable.iv_white_gou)
                requireView().findViewById<TextView>(R.id.tv_bargaining_price)
                    .setCompoundDrawablesWithIntrinsicBounds(iv, null, null, null)
                requireView().findViewById<TextView>(R.id.tv_bargaining_price).compoundDrawablePadding =
                    8
                requireView().findViewById<RelativeLayout>(R.id.rl_bargaining_price)
                    .setBackgroundResource(R.drawable.bg_6dd40_10)
                requireView().findViewById<TextView>(R.id.tv_bargaining_price).text = "议价成功"
            } else {
                requireView().findViewById<TextView>(R.id.tv_bargaining_price)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                requireView().findViewById<RelativeLayout>(R.id.rl_bargaining_price)
                    .setBackgroundResource(R.drawable.bg_e31629_10)
                requireView().findViewById<TextView>(R.id.tv_bargaining_price).text = "沟通议价"
            }
            setAttentionResult(it)
            // The owner sees no buy bar, and the scroll view's margins are set to zero.
            if (it.isOwner) {
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).layoutParams =
                    (requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).layoutParams as RelativeLayout.LayoutParams).apply {
                        setMargins(
                            0, 0, 0, 0
                        )
                    }
                requireView().findViewById<LinearLayout>(R.id.ll_buy_button).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_buy_button).visibility =
                    View.VISIBLE
                // When isSole is true, the buy row is replaced by a disabled button showing the
                // off-shelf text. A disabled view does not dispatch clicks, so onClick never
                // receives this tap.
                if (it.isSole) {//已售出
                    requireView().findViewById<LinearLayout>(R.id.ll_direct_purchase).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tv_direct_buy).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_direct_buy).isEnabled = false
                    requireView().findViewById<TextView>(R.id.tv_direct_buy).text =
                        resources.getString(R.string.already_off_shelf)
                    requireView().findViewById<TextView>(R.id.tv_direct_buy)
                        .setBackgroundResource(R.drawable.bg_c8c8c8_10)
                    requireView().findViewById<TextView>(R.id.tv_direct_buy)
                        .setTextColor(resources.getColor(R.color.white))
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_copy_right).visibility = View.VISIBLE
            // A reload after an agreed price rebuilds the images instead of adding them twice.
            requireView().findViewById<LinearLayout>(R.id.ll_works_layout).removeAllViews()
            Glide.with(requireContext())
                .load(it.userAvatar)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.iv_avatar_icon)
                .placeholder(R.drawable.iv_avatar_icon)
                .into(requireView().findViewById<CircleImageView>(R.id.iv_artist_icon))
            // Adds one ImageView per URL in imgList, stacked in ll_works_layout below the details.
            for (imgUrl in imgList) {
                // No parent is given, so the layout's root params are not applied. The layout's root
                // is the ImageView itself, and it is added to ll_works_layout.
                val worksItemView = layoutInflater.inflate(R.layout.include_image_view, null)
                val worksImg = worksItemView.findViewById<ImageView>(R.id.iv_works_two)
                Glide.with(requireContext())
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.bg_f0f0f0_0)
                    .placeholder(R.drawable.bg_f0f0f0_0)
                    .into(worksImg)
                // Opens the large-image screen with a one-item list holding just this URL. The
                // position sent is the field, not this image's index.
                worksImg.setOnClickListener {
                    val list = ArrayList<String>().also { it.add(imgUrl) }
                    ARouter.getInstance()
                        .build("/ui/LargeImgActivity")
                        .withInt("position", position)
                        .withStringArrayList("imgList", list)
                        .navigation()
                }
                requireView().findViewById<LinearLayout>(R.id.ll_works_layout)
                    .addView(worksImg)
            }
        }

    }

    /**
     * Reads only isFollow, so it must be called again whenever isFollow changes, as
     * getArtistAttention does.
     */
    private fun setAttentionResult(bean: ProductInfoBean) {
        if (bean.isFollow) {
            requireView().findViewById<TextView>(R.id.tv_attention).text = "已关注"
            requireView().findViewById<TextView>(R.id.tv_attention)
                .setTextColor(requireContext().resources.getColor(R.color.color_9B9B9B))
            requireView().findViewById<TextView>(R.id.tv_attention)
                .setBackgroundResource(R.drawable.bg_f0f0f0_6)
        } else {
            requireView().findViewById<TextView>(R.id.tv_attention).text = "+关注"
            requireView().findViewById<TextView>(R.id.tv_attention)
                .setTextColor(requireContext().resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_attention)
                .setBackgroundResource(R.drawable.bg_74d6c1_6)
        }
    }

    companion object {
        /**
         * initData reads the two arguments back under the keys title and id.
         */
        fun newInstance(title: String?, productId: String?): WorksPriceFragment {
            val args = Bundle()
            args.putString("title", title)
            args.putString("id", productId)
            val fragment = WorksPriceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun initCurrentPage() {
        val values = productInfo?.img?.split(",")
        val urls: MutableList<String>? = values?.toMutableList()
        // mainImageAli is unwrapped with !!, so a product without it throws here.
        urls?.add(0, productInfo?.mainImageAli!!)
        imgList.clear()
        urls?.forEach {
            if (it.contains("http"))
                imgList.add(it)
        }
        // With no usable URL, totalCount keeps its previous value, which is 0 before any load.
        if (imgList.isNotEmpty()) {
            totalCount = imgList.size
        }
        // The counter is only ever made visible here; nothing in this class hides it again.
        if (totalCount > 1) {
            requireView().findViewById<TextView>(R.id.tv_current_page).visibility = View.VISIBLE
        }
        currentPage = position + 1
        requireView().findViewById<TextView>(R.id.tv_current_page).text = "$currentPage/$totalCount"
    }

    /**
     * Replaces the pager's adapter on every product load and jumps to the position field.
     */
    private fun setAdapter() {
        val adapter = ImageScrollAdapter(requireContext(), imgList)
        requireView().findViewById<ViewPager>(R.id.vp_pic).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.vp_pic).currentItem = position
    }

    /**
     * Every view registered with this below routes its taps into onClick.
     */
    override fun initListener() {
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).isNestedScrollingEnabled = true
        requireView().findViewById<LinearLayout>(R.id.ll_back_layout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlCopyRightCertificate)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_direct_purchase).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_bargain).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_look_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_block_chain_number).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_attention).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_bargaining_price).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_direct_purchase).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_direct_price).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_direct_purchase).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_direct_buy).setOnClickListener(this)
        // Keeps the counter in step with swipes, using the totalCount from the last
        // initCurrentPage.
        requireView().findViewById<ViewPager>(R.id.vp_pic)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // This position is the pager's page index. It shadows the field of the same name,
                // which stays unchanged.
                override fun onPageSelected(position: Int) {
                    currentPage = position + 1
                    requireView().findViewById<TextView>(R.id.tv_current_page).text =
                        "${currentPage}/${totalCount}"
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
    }

    /**
     * Tab indices: 0 goes to the top, 1 and 2 go to an offset built from the heights of the
     * sections above, and 3 goes to the bottom. Each extra gap is a fixed 30 or 20 dp converted
     * with dp2px.
     */
    fun changePageTab(position: Int) {
        // Tabs 0 and 1 are posted, so they run after the pending layout pass and use measured
        // heights. Tab 2 scrolls at once with whatever heights the views have now. Tab 3 waits 200
        // ms before scrolling to the end.
        when (position) {
            0 -> requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view)
                .post(Runnable { requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).fullScroll(View.FOCUS_UP) })
            1 -> requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).post(object : Runnable {
                override fun run() {
                    // Example: if the three sections measure 300, 200 and 150 px and dp2px(30f)
                    // returns 90, the view scrolls to y = 740.
                    var infoTopHeight = AppUtils.getMeasureHeight(requireView().findViewById(R.id.rl_info_top))
                    var artistInfoHeight = AppUtils.getMeasureHeight(requireView().findViewById(R.id.ll_artist_info))
                    var copyRightHeight = AppUtils.getMeasureHeight(requireView().findViewById(R.id.ll_copy_right))
                    requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).scrollTo(
                        0,
                        infoTopHeight + artistInfoHeight + copyRightHeight + DensityUtils.dp2px(
                            requireContext(), 30f
                        )
                    )
                }
            })
            2 -> {
                var infoTopHeight = AppUtils.getMeasureHeight(requireView().findViewById(R.id.rl_info_top))
                var artistInfoHeight = AppUtils.getMeasureHeight(requireView().findViewById(R.id.ll_artist_info))
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).scrollTo(
                    0,
                    infoTopHeight + artistInfoHeight + DensityUtils.dp2px(requireContext(), 20f)
                )
            }
            3 -> {
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).postDelayed(object : Runnable {
                    override fun run() {
                        requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view)
                            .fullScroll(View.FOCUS_DOWN)
                    }
                }, 200)
            }
        }
    }

    override fun onClick(v: View?) {
        // A tap that isDoubleClick reports as a repeat returns here, before any request starts.
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.rlCopyRightCertificate -> {
                ARouter.getInstance()
                    .build("/ui/WorksCrCertActivity")
                    .withSerializable("data", productInfo)
                    .navigation()
            }
            // All four purchase views share one path. A verified user gets an order; an unverified
            // one is sent to identity checking and must tap again after passing, because nothing
            // here resumes the purchase.
            R.id.ll_direct_purchase, R.id.tv_direct_price, R.id.tv_direct_purchase, R.id.tv_direct_buy -> {
                if (UserInfo.instance.getVerifyStatus()) {
                    startOrderPay()
                } else {
                    startRealVerify()
                }
            }
            // Copies the blockchain hash only when one is present; an empty or missing hash is
            // ignored.
            R.id.tv_block_chain_number -> {
                if (productInfo?.txHash.isNullOrEmpty()) {
                    return
                }
                copyContent(productInfo?.txHash!!)
            }
            // userId is unwrapped with !!, so this tap throws if the product has not loaded.
            R.id.tv_attention -> getArtistAttention(productInfo?.userId!!)
            // When cutPriceStatus is true, verification and the deposit check are skipped and the
            // dialog opens with the current records. Otherwise verification comes first, then the
            // deposit check.
            R.id.rl_bargaining_price -> {
                if (productInfo!!.cutPriceStatus) {
                    bargainDialog(null)
                } else {
                    if (UserInfo.instance.getVerifyStatus()) {//是否已认证
                        hasPayDeposit()
                    } else {//开始实名认证
                        startRealVerify()
                    }
                }
            }
            R.id.tv_look_more -> {
                ARouter.getInstance().build("/ui/artistDetailsActivity")
                    .withString("NAME", productInfo?.userName)
                    .withString("id", productInfo?.userId.toString())
                    .navigation()
            }
        }
    }

    /**
     * 查询当前账号是否已经交过保证金
     */
    private fun hasPayDeposit() {
        // getViewModel() returns a new WorksDetailsModel on each call, so this request and its
        // LiveData are separate from the mViewModel field.
        val model = getViewModel()
        // The observer closes the loader for every response code.
        openLoadingDialog()
        model.worksDetailsModel(productId)
        model.toGetDepositStatus()
        model.getDepositStatus.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    val res = it.data
                    // true opens the bargain dialog and false asks for the deposit amount. A null
                    // data with code 111111 throws at !!.
                    if (res!!) {//已交过保证金
                        bargainDialog(null)
                    } else {
                        postDeposit()
                    }
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        })
    }

    /**
     * 立即下单
     */
    private fun startOrderPay() {
        val model = getViewModel()
        openLoadingDialog()
        // Sends the order type set in initGoodsData along with the product id.
        model.worksDetailsModel(productId, type)
        model.toGetOrderBuy()
        model.getOrderBuyRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    val res = it.data
                    // Code 111111 without an order id only shows the server message. A non-empty
                    // id opens the order details screen with has_order set to true.
                    if (res.isNullOrEmpty()) {
                        ToastUtils.customToast(it.msg ?: "")
                    } else {
                        ARouter.getInstance()
                            .build("/ui/OrderDetailsActivity")
                            .withString("id", res)
                            .withBoolean("has_order", true)
                            .navigation()
                    }
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        })
    }

    /**
     * 艺术家 关注、取关
     */
    private fun getArtistAttention(userId: Int) {
        // No loading dialog is shown for this request.
        val model = getViewModel()
        model.attentionModel(userId)
        model.toPostAttention()
        model.postArtistAttentionRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    // The response data becomes the new follow state. Only true gets a toast, and
                    // the button is redrawn either way.
                    productInfo?.let { product ->
                        product.isFollow = it.data!!
                    }
                    if (it.data!!) {
                        ToastUtils.customToast("关注成功")
                    }
                    setAttentionResult(productInfo!!)
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
        })
    }

    //复制
    private fun copyContent(content: String) {
        // 创建一个新的文本clip对象
        val clipData = ClipData.newPlainText("Label", content)
        // 把clip对象放在剪贴板中
        val clipboard = BaseApp.context
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clipData)
        ToastUtils.customToast("已复制")
    }

    /** 议价 */
    private fun getBargain(price: String, alertDialog: AlertDialog?) {
        // Without a product id, no bargain request is sent.
        if (productId.isEmpty()) {
            return
        }
        val model = getViewModel()
        openLoadingDialog()
        model.bargainModel(price, productId)
        model.toGetBargain()
        model.getBargainRes.observe(this, Observer {
            // Code 111111 hands the outcome to setBargainData. 000000 refreshes the records, which
            // reopens the dialog, and shows the server message. 400002 closes the dialog and
            // starts the deposit flow.
            when (it.code) {
                "111111" -> {
                    setBargainData(it.data, alertDialog)
                }
                "000000" -> {
                    getBargainRecord("0", alertDialog)
                    ToastUtils.customToast(it.msg ?: "")
                }
                "400002" -> {
                    alertDialog?.dismiss()
                    postDeposit()//需要交保证金
                }
            }

            closeLoadingDialog()
        })
    }

    /*
    *议价需要先交保证金
    */
    private fun postDeposit() {
        // The response data is the deposit amount shown by marginDialog. A null amount with code
        // 111111 throws at !!.
        val model = getViewModel()
        model.toPostDeposit()
        model.postDepositRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    marginDialog(it.data!!)
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
        })
    }

    /**
     * 交保证金弹框
     */
    private fun marginDialog(price: String) {
        // The pay button starts payment without closing the dialog; only the cancel button closes
        // it here.
        DialogUtils.marginDialog(context, price, object : DialogUtils.OnDialogClickListener {
            override fun onClick(view: View, alertDialog: AlertDialog) {
                when (view.id) {
                    R.id.tv_pay_margin -> {
                        //马上交保证金
                        payDepositCash()
                    }
                    R.id.tv_cancel -> alertDialog.dismiss()
                }
            }
        })
    }

    /*
* 马上交议价保证金
*/
    private fun payDepositCash() {
        // Data from code 111111 is a WeChat Pay order, handed to weiXinPay.
        val model = getViewModel()
        model.toGetPayDeposit()
        model.worksDetailsModel(productId)
        model.getPayDepositRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    weiXinPay(it.data!!)
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
        })
    }

    /**
     * Builds a WeChat app-pay request from the server's fields and hands it to the WeChat client.
     * If WeChat is not installed, only a toast is shown. sendReq returns without the payment
     * outcome.
     */
    private fun weiXinPay(chainPayBean: ChainPayBean) {
        val msgApi = WXAPIFactory.createWXAPI(context, null)
        msgApi.registerApp(chainPayBean.appid)
        val installed = msgApi.isWXAppInstalled
        if (!installed) {
            ToastUtils.customToast("未检测到微信客户端,无法进行微信支付")
            return
        }
        val request = PayReq()
        request.appId = chainPayBean.appid
        request.partnerId = chainPayBean.partnerid
        request.prepayId = chainPayBean.prepayid
        // Sign=WXPay is the fixed package value of WeChat's app-pay request.
        request.packageValue = "Sign=WXPay"
        request.nonceStr = chainPayBean.noncestr
        request.timeStamp = chainPayBean.timestamp
        request.sign = chainPayBean.sign
        msgApi.sendReq(request)
    }

    /**
     * This type is the bargain outcome from the server and shadows the order-type field. 1 reloads
     * the product; that observer fetches records with flag 1 and reopens the dialog with the new
     * price. 0 only refreshes the records and reopens the dialog. 2 closes it. Any other value, or
     * null, does nothing.
     */
    private fun setBargainData(type: String?, alertDialog: AlertDialog?) {
        when (type) {
            "0" -> {//失败
                ToastUtils.customToast("议价失败")
                getBargainRecord(type!!, alertDialog)
            }
            "1" -> {//成功
                ToastUtils.customToast("议价成功")
                getWorksDetails(type!!, alertDialog)
            }
            "2" -> {//无效
                ToastUtils.customToast("议价无效")
                alertDialog?.dismiss()
            }
        }
    }

    /** 获取议价记录 */
    private fun getBargainRecord(type: String, alertDialog: AlertDialog?) {
        getViewModel().apply {
            worksDetailsModel(productId)
            toGetBargainRecord()
            getBargainRecordRes.observe(this@WorksPriceFragment, Observer {
                when (it.code) {
                    "111111" -> {
                        // Records are stored for every 111111 response, but only flags 0 and 1
                        // reopen the dialog; -1 from the first load does not.
                        bargainBean = it.data
                        recordList = bargainBean?.recordList
                        if (type == "0" || type == "1") {

                            bargainDialog(alertDialog)
                        }
                    }
                    "000000" -> ToastUtils.customToast(it.msg ?: "")
                }
            })
        }

    }

    /**
     * 实名认证 获取token
     */
    private fun startRealVerify() {
        // The loader closes for every response. Only code 111111 stores the token and starts the
        // SDK.
        val model = getViewModel()
        openLoadingDialog()
        model.authTokenModel()
        model.getAuthToken.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    token = it.data
                    initVerifySdk()
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        })
    }

    /**
     * 打开拍照认证页面
     *
     */
    private fun initVerifySdk() {
        // mContext is unwrapped with !!. Only AUDIT_PASS and AUDIT_FAIL get a response; any other
        // result is ignored.
        RPVerify.start(mContext!!, token, object : RPEventListener() {
            override fun onFinish(auditResult: RPResult, code: String, msg: String) {
                when (auditResult) {
                    RPResult.AUDIT_PASS -> {
                        updateAuthStatus()
                        ToastUtils.customToast("认证成功")
                    }
                    RPResult.AUDIT_FAIL -> ToastUtils.customToast("认证失败")
                    else -> {
                    }
                }
            }
        })
    }


    /** 更新认证状态 */
    private fun updateAuthStatus() {
        getViewModel().apply {
            updateAuthStatus()
            getUpdateAuthStatus.observe(this@WorksPriceFragment, Observer {
                when (it.code) {
                    "111111" -> {
                        // The local verified flag is set only for code 111111, but the auth-result
                        // fetch runs for every code.
                        UserInfo.instance.setVerifyStatus(true)
                    }
                    "000000" -> ToastUtils.customToast(it.msg ?: "")
                }
                getRealNameAuthResult()
            })
        }

    }

    /** 获取认证结果信息 */
    private fun getRealNameAuthResult() {
        getViewModel().apply {
            toGetRealNameAuth()
            getRealNameAuthRes.observe(this@WorksPriceFragment, Observer {})
        }

    }

    /**
     * 议价交易
     */
    private fun bargainDialog(alertDialog: AlertDialog?) {
        // Always opens a new trade dialog with the current product and records, then dismisses the
        // dialog passed in. A reopened dialog therefore replaces the old one rather than stacking
        // on it.
        DialogUtils.bargainTradeDialog(
            context,
            productInfo,
            recordList,
            object : DialogUtils.OnDialogPayListener {
                override fun onClick(view: View?, alertDialog: AlertDialog?) {

                }

                // alertDialog here is the dialog that was clicked, shadowing the outer parameter.
                // The close button cancels it. The buy button sends the entered price, unwrapped
                // with !!, to getBargain, which later replaces or dismisses that same dialog.
                override fun onClick(view: View?, alertDialog: AlertDialog?, price: String?) {
                    when (view?.id) {
                        R.id.iv_close_dialog -> {
                            alertDialog?.let { it.cancel() }
                        }
                        R.id.tv_buy -> {
                            getBargain(price!!, alertDialog)
                        }
                    }
                }
            })
        alertDialog?.let {
            alertDialog.dismiss()
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_works_price
    }

    override fun lazyLoadData() {
    }
}
