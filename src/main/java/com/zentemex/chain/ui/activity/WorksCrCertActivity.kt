/*
 * Shows a works certificate screen. initData injects the routed ProductInfoBean, then fills the
 * title, text fields, hash values and a rounded image, applies brand-specific spacing, and binds
 * the traceability list. Each of the three copy icons copies its matching value to the clipboard
 * only when that value is non-empty, while an empty value shows a pending on-chain message
 * instead. All display and copy steps read the single productInfo field, so they depend on
 * injection having run first.
 */
package com.zentemex.chain.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.CertificateModel
import com.zentemex.chain.ui.adapter.WorksTraceabilityAdapter
import com.zentemex.chain.widget.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belrerel.framework.BaseApp
import com.belrerel.framework.utils.AppUtils
import com.belrerel.framework.utils.DensityUtils
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.ProductInfoBean

class WorksCrCertActivity : BaseActivity<CertificateModel>() {

    @JvmField
    var productInfo: ProductInfoBean? = null

    /**
     * Assigned only in setAdapter, so reading it before initData finishes throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var traceabilityAdapter: WorksTraceabilityAdapter

    override fun getViewModel(): CertificateModel {
        return CertificateModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_certificate_layout
    }

    /**
     * Injection must come before the view-filling calls, because each of them reads productInfo.
     */
    override fun initData() {
        // 注入路由参数（Intent 中的 "data"）
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_center_text).text = resources.getString(R.string.works_cr_certificate)
        calculateLayoutHeight()
        copyRightCertificate()
        setAdapter()
    }

    private fun copyRightCertificate() {
        // If productInfo is null, string templates render the literal text "null" after each
        // label.
        findViewById<TextView>(R.id.tv_works_name).text = "名称:${productInfo?.productName}"
        findViewById<TextView>(R.id.tv_author_name).text = "作者:${productInfo?.userName}"
        findViewById<TextView>(R.id.tv_specification).text = "规格:${productInfo?.model}"
        findViewById<TextView>(R.id.tv_evidence_time).text = productInfo?.certTime
        // Each of the three hash rows follows the same rule: a null or empty value shows the
        // pending message, otherwise the raw value.
        if (productInfo?.fileHash.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_hash_value).text = "正在上链，请稍后"
        } else {
            findViewById<TextView>(R.id.tv_hash_value).text = productInfo?.fileHash
        }
        if (productInfo?.txHash.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_evidence_value).text = "正在上链，请稍后"
        } else {
            findViewById<TextView>(R.id.tv_evidence_value).text = productInfo?.txHash
        }
        if (productInfo?.judicialId.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_hspl_value).text = "正在上链，请稍后"
        } else {
            findViewById<TextView>(R.id.tv_hspl_value).text = productInfo?.judicialId
        }

        // A corner value of 1 is given twice, once to RoundedCorners and once to
        // GlideRoundTransform; the later transform call replaces the earlier bitmapTransform.
        val options = RequestOptions.bitmapTransform(RoundedCorners(1)).centerCrop()
            .placeholder(R.drawable.bg_f0f0f0_10)
            .error(R.drawable.bg_f0f0f0_10)
            .transform(GlideRoundTransform(this, 1))
        Glide.with(this).load(productInfo?.mainImageAli).apply(options)
            .into(findViewById<ImageView>(R.id.iv_painting_image))

    }

    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rv_traceability).layoutManager = LinearLayoutManager(this)
        // traceList is passed through as is and may be null.
        traceabilityAdapter = WorksTraceabilityAdapter(this, productInfo?.traceList)
        findViewById<RecyclerView>(R.id.rv_traceability).adapter = traceabilityAdapter
    }

    // 小米机型上调整图标、说明文字的间距与字号
    private fun calculateLayoutHeight() {
        val deviceBrand = AppUtils.getDeviceBrand()
        // Only these two exact spellings match, so a brand string such as "XIAOMI" skips the
        // adjustment.
        if (deviceBrand == "Xiaomi" || deviceBrand == "xiaomi") {
            // The cast assumes the icon's parent is a LinearLayout; any other parent type throws
            // ClassCastException.
            val mLPIcon = findViewById<ImageView>(R.id.iv_website_icon).layoutParams as LinearLayout.LayoutParams
            mLPIcon.setMargins(0, DensityUtils.dp2px(34f), 0, 0)
            // Reassigning layoutParams triggers a new layout pass, which setMargins alone does
            // not.
            findViewById<ImageView>(R.id.iv_website_icon).layoutParams = mLPIcon
            val mLP = findViewById<TextView>(R.id.tv_description).layoutParams as LinearLayout.LayoutParams
            mLP.setMargins(DensityUtils.dp2px(24f), DensityUtils.dp2px(2f), DensityUtils.dp2px(24f), DensityUtils.dp2px(40f))
            findViewById<TextView>(R.id.tv_description).layoutParams = mLP
            // TextView.setTextSize(float) interprets 10f as scaled pixels (sp).
            findViewById<TextView>(R.id.tv_description).textSize = 10f
        }
    }

    override fun initListener() {
        // All four icons share this activity as their listener, and onClick dispatches on the view
        // id.
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_copy_hash).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_copy_cer).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_hspl_hash).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
            R.id.iv_copy_hash -> {
                // The empty check returns early, so the !! below only runs on a value that was
                // just seen as non-null.
                if (productInfo?.fileHash.isNullOrEmpty())
                    return
                copyContent(productInfo?.fileHash!!)
            }
            R.id.iv_copy_cer -> {
                if (productInfo?.txHash.isNullOrEmpty())
                    return
                copyContent(productInfo?.txHash!!)
            }
            R.id.iv_hspl_hash -> {
                if (productInfo?.judicialId.isNullOrEmpty())
                    return
                copyContent(productInfo?.judicialId!!)
            }
        }
    }

    /**
     * Uses the application context to reach the clipboard service, replaces the primary clip with
     * plain text labelled "Label", and then shows a confirmation toast.
     */
    private fun copyContent(content: String) {
        val clipData = ClipData.newPlainText("Label", content)

        val clipboardManager = BaseApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(clipData)
        ToastUtils.customToast("已复制")
    }

}
