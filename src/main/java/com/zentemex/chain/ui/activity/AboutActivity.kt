/*
 * Runs the about screen. initData fills the title, adds a version label built from getVersionCode,
 * and turns two fixed character ranges of the notice text into clickable service and user protocol
 * spans. The back icon, registered in initListener, finishes the activity through onClick.
 */
package com.zentemex.chain.ui.activity

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentemex.chain.R
import com.zentemex.chain.model.AboutModel
import com.zentemex.chain.ui.view.ServiceProtocol
import com.zentemex.chain.ui.view.UserProtocol
import com.belrerel.framework.utils.getVersionCode

class AboutActivity : BaseActivity<AboutModel>() {
    override fun getViewModel(): AboutModel {
        return AboutModel()
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_center_text).text = resources.getString(R.string.about_me)
        findViewById<TextView>(R.id.tv_version_code).text = "当前版本:V " + getVersionCode()
        initServiceProtocol()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    /**
     * 服务协议、用户协议两段文字设为可点击
     */
    private fun initServiceProtocol() {
        val ssb = SpannableStringBuilder(resources.getString(R.string.user_private_text))
        // The offsets are fixed indices into user_private_text: the first span covers characters 0
        // to 7 and the second covers 9 to 14. A string shorter than 15 characters makes setSpan
        // throw, and new wording needs new offsets.
        ssb.setSpan(
            ServiceProtocol(this),
            0,
            8,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(UserProtocol(this), 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod routes taps on the text to the clickable spans; without it the spans
        // don't react.
        findViewById<TextView>(R.id.tv_user_protocol).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_user_protocol).text = ssb
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_back -> {
               finish()
            }
        }
    }
}
