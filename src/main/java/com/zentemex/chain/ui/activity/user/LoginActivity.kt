/*
 * Runs a phone-and-verification-code login: one shared TextWatcher mirrors both input fields into
 * associatePhone and verifyCode, and the buttons act on those copies. Requesting a code validates
 * the phone, asks UserModel to send one, and on response code "111111" starts a 60-second
 * countdown that disables the button. Logging in needs a valid phone, a non-empty code and a
 * checked agreement box, then observes postLoginRes; on "111111" the returned token is stored in
 * UserInfo and MainActivity replaces this screen. Any response code closes the loading dialog, and
 * "000000" also toasts its message.
 */
package com.zentemex.chain.ui.activity.user

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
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
import com.zentemex.chain.ui.activity.MainActivity
import com.zentemex.chain.ui.view.ServiceProtocol
import com.zentemex.chain.ui.view.UserProtocol
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.ValidateUtil
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.UserInfo

class LoginActivity : BaseActivity<UserModel>() {

    override fun getViewModel(): UserModel = UserModel()

    override fun getLayoutId(): Int = R.layout.activity_login

    /**
     * Mirrors the agreement checkbox; login() refuses to go on while it is false.
     */
    private var isChecked = false

    // 关联手机号
    private var associatePhone: String = ""

    // 验证码
    private var verifyCode: String = ""


    // 定义 倒计时对象
    private var countDownTimer: CountDownTimer? = null


    override fun initData() {
        ARouter.getInstance().inject(this)
        initServiceProtocol()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TextView>(R.id.get_verify_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<EditText>(R.id.et_associate_phone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_verify_code).addTextChangedListener(textWatcher)
        findViewById<CheckBox>(R.id.check_box).setOnCheckedChangeListener { buttonView, isChecked ->
            this@LoginActivity.isChecked = isChecked
            if (this@LoginActivity.isChecked) {
                buttonView.setBackgroundResource(R.drawable.iv_selected_icon)
            } else {
                buttonView.setBackgroundResource(R.drawable.iv_unselect_icon)
            }
        }
    }

    // 初始化 加载 用户服务协议
    private fun initServiceProtocol() {
        val spanStr = SpannableStringBuilder(resources.getString(R.string.service_protocol))
        // Span bounds are fixed character offsets into the service_protocol string, with exclusive
        // ends, so changing or translating that text needs these numbers moved to match.
        spanStr.setSpan(ServiceProtocol(this), 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(UserProtocol(this), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod lets the clickable spans receive taps.
        findViewById<TextView>(R.id.tv_protocol_agreement).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_protocol_agreement).text = spanStr
    }

    override fun onClick(v: View?) {
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.iv_left_back -> finish()
            R.id.get_verify_code -> getSendVerifyCode()
            R.id.tv_login -> login()
        }
    }

    private fun login() {
        // checkPhoneNumber returns true when it has rejected the number and already shown a toast,
        // so true means stop here.
        if (checkPhoneNumber()) return
        if (verifyCode.isEmpty()) {
            ToastUtils.customToast("请输入验证码")
            return
        }

        // Checks run in the order phone, code, agreement, so only the first failing one is
        // reported.
        if (!isChecked) {
            ToastUtils.customToast(resources.getString(R.string.deposit_pv_check))
            return
        }

        startLogin()
    }

    // 开始登录
    private fun startLogin() {
        val mViewModel = getViewModel()
        openLoadingDialog()
        mViewModel.loginModel(associatePhone, verifyCode)
        mViewModel.toGetLogin()
        // LiveData replays its latest value to a new active observer, so a result posted before
        // this observe call still arrives; this activity as owner stops delivery once it is
        // destroyed.
        mViewModel.postLoginRes.observe(this, Observer {
            when (it.code) {
                "111111" -> {
                    loginResult(it.data)
                }
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            // Runs for every response code, so the dialog opened above closes even for codes not
            // matched here.
            closeLoadingDialog()
        })
    }

    private fun loginResult(token: String?) {
        // The token is asserted non-null, so code "111111" with null data throws
        // NullPointerException.
        UserInfo.instance.setToken(token!!)
        val bundle = Bundle()
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish()
    }

    // 校验手机号
    private fun checkPhoneNumber(): Boolean {
        if (associatePhone.isEmpty()) {
            ToastUtils.customToast("请输入关联手机号")
            return true
        }
        // Emptiness is checked first, so a blank field gets its own message instead of the format
        // error.
        if (!ValidateUtil.isMobileNO(associatePhone)) {
            ToastUtils.customToast("请输入正确的手机号")
            return true
        }
        return false
    }

    // 获取验证码
    private fun getSendVerifyCode() {
        if (checkPhoneNumber()) return
        val mViewModel = getViewModel()
        openLoadingDialog()
        mViewModel.sendVerifyCode(associatePhone, 1) //请求验证码
        mViewModel.toGetSendVerifyCode()
        mViewModel.postSendVerifyCode.observe(this, Observer {
            when (it.code) {
                "111111" ->
                    // 开始依次倒计时
                    startCountDown(60)
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            closeLoadingDialog()
        })
    }

    private fun startCountDown(time: Int) {
        countDownTimer = object :
            CountDownTimer((time.toLong() * 1000 + 1050), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val time: Int = (millisUntilFinished / 1000 - 1).toInt()
                // With under 1000 ms left the value is -1, which this guard skips, leaving 0s
                // showing until onFinish.
                if (time >= 0) {
                    findViewById<TextView>(R.id.get_verify_code).isEnabled = false

                    findViewById<TextView>(R.id.get_verify_code).text = "重新获取${time}s"
                    findViewById<TextView>(R.id.get_verify_code).setTextColor(resources.getColor(R.color.color_B4B4B4))
                }
            }

            // Re-enables the button and restores the retry text and its active colour.
            override fun onFinish() {
                findViewById<TextView>(R.id.get_verify_code).isEnabled = true
                findViewById<TextView>(R.id.get_verify_code).text =
                    resources.getString(R.string.retry_get_verify_code)
                findViewById<TextView>(R.id.get_verify_code).setTextColor(resources.getColor(R.color.color_74d6c1))
            }
        }

        countDownTimer?.start()  //启动倒计时
    }

    override fun onDestroy() {
        // Cancelled before super so no later tick updates views of a destroyed activity.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Both fields are reread on a change in either one, so this single watcher keeps
        // associatePhone and verifyCode matching what is on screen.
        override fun afterTextChanged(s: Editable?) {
            associatePhone = findViewById<EditText>(R.id.et_associate_phone).text.toString()
            verifyCode = findViewById<EditText>(R.id.et_verify_code).text.toString()
        }
    }

}
