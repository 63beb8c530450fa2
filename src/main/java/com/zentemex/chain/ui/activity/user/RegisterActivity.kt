/*
 * Registers a new account from a phone number and an SMS verification code, then sends the user to
 * a backup screen for the issued private key. A shared text watcher mirrors the phone and code
 * fields into associatePhone and verifyCode, and the check box mirrors into isChecked; each action
 * reads these fields, not the views. Requesting a code checks the phone, calls UserModel and, on
 * success, starts a 60-second countdown that disables the resend button. Registering checks phone,
 * code and agreement in that order and posts to UserModel. On success it stores the token and
 * private key in UserInfo, routes onward and finishes.
 */
package com.zentemex.chain.ui.activity.user

import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.UserModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.view.ServiceProtocol
import com.zentemex.chain.ui.view.UserProtocol
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.ValidateUtil
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.RegisterBean
import com.belrerel.retrofit.entity.UserInfo

/**
 * @desc  注册账号页面
 */
class RegisterActivity : BaseActivity<UserModel>() {


    private var associatePhone: String = "" //关联的手机号
    private var verifyCode: String = "" //验证码
    private var isChecked: Boolean = false //是否勾选协议按钮
    /**
     * Only the latest timer is held here, and onDestroy cancels it.
     */
    private var countDownTimer: CountDownTimer? = null //倒计时


    /**
     * This runs on edits in either field and rereads both, so the two strings match the views
     * after any change.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            associatePhone = findViewById<EditText>(R.id.et_associate_phone).text.toString()
            verifyCode = findViewById<EditText>(R.id.et_verify_code).text.toString()

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    override fun getViewModel(): UserModel {
        return UserModel()

    }

    override fun initData() {
        ARouter.getInstance().inject(this)
        initServiceProtocol()

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_verify_code).setOnClickListener(this)
        findViewById<EditText>(R.id.et_associate_phone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_verify_code).addTextChangedListener(textWatcher)
        // The lambda parameter shadows the field, which is why the body writes this.isChecked; the
        // box shows its state by swapping its background drawable.
        findViewById<CheckBox>(R.id.check_box).setOnCheckedChangeListener { buttonView, isChecked ->
            this.isChecked = isChecked
            if (this.isChecked) {
                buttonView.setBackgroundResource(R.drawable.iv_selected_icon)
            } else {
                buttonView.setBackgroundResource(R.drawable.iv_unselect_icon)
            }
        }

    }

    private fun initServiceProtocol() {
        val ssb = SpannableStringBuilder(resources.getString(R.string.service_protocol))
        val serviceContent: ClickableSpan = ServiceProtocol(this)
        val userContent: ClickableSpan = UserProtocol(this)
        // Offsets 9–17 and 18–24 index into the service_protocol string with exclusive ends. They
        // must stay within its length or setSpan throws, and they must be moved if that text
        // changes.
        ssb.setSpan(serviceContent, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(userContent, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what passes taps on to the ClickableSpans.
        findViewById<TextView>(R.id.tv_protocol_agreement).movementMethod =
            LinkMovementMethod.getInstance() //设置内容可点击
        findViewById<TextView>(R.id.tv_protocol_agreement).text = ssb

    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped for every button, back included.
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_left_back -> {//返回
                finish()
            }
            R.id.tv_verify_code -> {//重新发送验证码
                getSendVerifyCode()
            }
            R.id.tv_register -> {
                //注册
                checkWallet()
            }
        }
    }


    /**
     * @desc 验证手机号开始注册流程
     */
    private fun checkWallet() {
        // checkPhoneNumber returns true on failure and has already shown its toast.
        if (checkPhoneNumber()) {
            return
        }
        if (verifyCode.isEmpty()) {
            ToastUtils.customToast("请输入验证码")
            return
        }
        if (!isChecked) {
            ToastUtils.customToast("请勾选隐私服务条款")
            return
        } else {
            startRegister()

        }

    }

    /**
     * @desc 开始注册
     */
    private fun startRegister() {
        val viewModel = getViewModel()
        // The observer closes the dialog whatever code comes back, including codes not matched
        // below.
        openLoadingDialog()
        viewModel.registerModel(associatePhone, verifyCode)
        viewModel.toGetRegister()
        viewModel.postRegister.observe(this, Observer { response ->
            when (response.code) {
                "111111" -> {
                    setResultData(response.data)
                }
                "000000" -> {
                    ToastUtils.customToast(response.msg ?: "")
                }

            }
            closeLoadingDialog()
        })


    }

    /**
     * A null data object does nothing: there is no toast, no navigation, and the screen stays
     * open.
     */
    private fun setResultData(data: RegisterBean?) {
        if (data != null) {
            ToastUtils.customToast("注册成功")
            UserInfo.instance.setToken(data.token)
            UserInfo.instance.setPrivateKey( data.privateKey)
            //注册成功直接跳转钱包开始备份
            ARouter.getInstance().build("/ui/BackUpPvActivity").
            withString("PRIVATE_KEY",data.privateKey).
            navigation()
            finish()
        }


    }

    /**
     * @desc 验证手机号
     */
    private fun checkPhoneNumber(): Boolean {
        if (associatePhone.isEmpty()) {
            ToastUtils.customToast("请输入关联手机号")
            return true
        } else if (!ValidateUtil.isMobileNO(associatePhone)) {
            ToastUtils.customToast("请输入正确的手机号")
            return true
        }
        return false

    }

    /**
     * @desc 获取验证码
     */
    private fun getSendVerifyCode() {
        if (checkPhoneNumber()) {
            return
        }
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.sendVerifyCode(associatePhone, 1)
        viewModel.toGetSendVerifyCode()
        viewModel.postSendVerifyCode.observe(this, Observer { response ->
            when (response.code) {
                "111111" -> {
                    // Only a success code starts the countdown; a failure leaves the button
                    // clickable.
                    startCountDown(60)
                }
                "000000" -> {
                    ToastUtils.customToast(response.msg ?: "")
                }

            }
            closeLoadingDialog()
        })

    }

    /**
     * @desc 开启重新获取验证码倒计时
     */
    private fun startCountDown(time: Int) {
        // For time = 60 the timer runs 61050 ms. The first tick comes at once with 61050 left and
        // shows 61 - 1 = 60 s, and later ticks step down to 0 s at about 1050 ms left. The mTime
        // >= 0 check skips any tick with under 1000 ms left, since 50 / 1000 - 1 = -1.
        countDownTimer = object : CountDownTimer((time * 1000 + 1050).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val mTime = (millisUntilFinished / 1000 - 1).toInt()
                if (mTime >= 0) {
                    // Disabling on every tick keeps the button unclickable until onFinish turns it
                    // back on.
                    findViewById<TextView>(R.id.tv_verify_code).isEnabled = false
                    findViewById<TextView>(R.id.tv_verify_code).text = "重新获取" + mTime + "s"
                    findViewById<TextView>(R.id.tv_verify_code).setTextColor(resources.getColor(R.color.color_B4B4B4))

                }
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_verify_code).isEnabled = true
                findViewById<TextView>(R.id.tv_verify_code).text = resources.getString(R.string.retry_get_verify_code)
                findViewById<TextView>(R.id.tv_verify_code).setTextColor(resources.getColor(R.color.color_74d6c1))

            }
        }.start()
    }


    override fun onDestroy() {
        // Cancelling here stops further ticks from touching views after the activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }
}
