/*
 * Shows a private key passed in through the intent, and lets the user continue to the main screen
 * only after ticking a checkbox. initData runs ARouter injection before initBackUpPrivate, so
 * privateKey is filled by the time it is written into tv_pv_value. The checkbox listener keeps
 * isChecked and the box icon in step, and onClick reads that flag to choose between a toast and
 * navigating to "/ui/MainActivity".
 */
package com.zentemex.chain.ui.activity.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.UserModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.belrerel.framework.BaseApp
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.UserInfo

class BackUpPvActivity : BaseActivity<UserModel>() {

    override fun getViewModel(): UserModel = UserModel()

    override fun getLayoutId(): Int = R.layout.activity_backup_pv

    // Filled from the "PRIVATE_KEY" intent extra by the ARouter injector
    @JvmField
    var privateKey: String? = ""

    private var isChecked = false

    override fun initData() {
        // Must run before initBackUpPrivate, or the label gets the default value instead of the
        // passed key.
        ARouter.getInstance().inject(this)
        initBackUpPrivate()
    }

    private fun initBackUpPrivate() {
        findViewById<LinearLayout>(R.id.ll_center_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_pv_value).text = privateKey
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_enter_app).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(this)
        // The lambda parameter shadows the field, hence the qualified this to store it.
        findViewById<CheckBox>(R.id.check_box).setOnCheckedChangeListener { buttonView, isChecked ->
            this@BackUpPvActivity.isChecked = isChecked
            if (this@BackUpPvActivity.isChecked) {
                buttonView.setBackgroundResource(R.drawable.iv_selected_icon)
            } else {
                buttonView.setBackgroundResource(R.drawable.iv_unselect_icon)
            }
        }
    }

    override fun onClick(v: View?) {
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.iv_left_back -> finish()   // 返回
            R.id.iv_copy -> copyPrivateKey()
            R.id.tv_enter_app -> {
                // Entry stays blocked with a toast until the box is checked.
                if (!isChecked){
                    ToastUtils.customToast(resources.getString(R.string.deposit_pv_check))
                    return
                }else {
                    ARouter.getInstance().build("/ui/MainActivity").navigation()
                    // Finishing after navigating means Back from the main screen does not return
                    // here.
                    finish()
                }
            }
        }
    }

    // 复制私钥
    private fun copyPrivateKey() {
        // Copies the key held by UserInfo.instance, not the privateKey field shown on screen.
        val clipData = ClipData.newPlainText("Label", UserInfo.instance.getPrivateKey())
        val clipboardManager: ClipboardManager? =
            BaseApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager?.setPrimaryClip(clipData)
        ToastUtils.customToast("已复制")
    }

}
