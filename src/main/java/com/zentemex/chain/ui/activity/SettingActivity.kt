/*
 * Runs the settings screen: back, an about page, and a quit button guarded by a confirmation
 * dialog. Confirming calls logOut, which starts the logout request on a SettingModel and observes
 * its response. A response code of "111111" leads to realLogOut, which clears stored user info,
 * finishes every activity on the stack and opens the splash screen.
 */
package com.zentemex.chain.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.SettingModel
import com.zentemex.chain.server.ActivityStackManager
import com.zentemex.chain.utils.DialogUtils
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.UserInfo

class SettingActivity : BaseActivity<SettingModel>() {

    override fun getViewModel(): SettingModel {
        return SettingModel()
    }

    override fun initData() {
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_center_text).text = resources.getString(R.string.system_setting)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_about_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quite).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
            R.id.rl_about_layout -> {
                // An empty bundle is attached, so AboutActivity gets no extra values.
                val bundle = Bundle()
                val intent = Intent(this, AboutActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.tv_quite -> {
                DialogUtils.logoOutDialog(this, "提示", "是否退出APP?", "取消", "确认",object : DialogUtils.OnDialogClickListener {
                    override fun onClick(view: View, dialog: AlertDialog?) {
                        when (view.id) {
                            R.id.tv_cancel -> {
                                // Cancel only closes the dialog; confirm starts logout from this
                                // listener and does not close the dialog here.
                                dialog?.cancel()
                            }
                            R.id.tv_confirm -> {
                                logOut()
                            }
                        }
                    }
                })
            }
        }
    }

    private fun logOut() {
        // getViewModel builds a new SettingModel on each call, so this request and its observer
        // use their own instance.
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.postLogOut()
        // The observer is tied to this activity's lifecycle; "000000" shows the server message, an
        // empty one if msg is null, and any other code only closes the loading dialog.
        viewModel.postLogOutRes.observe(this, Observer<ApiResponse<Boolean>> { t ->
            when (t.code) {
                "111111" -> {
                    realLogOut()
                }
                "000000" -> {
                    ToastUtils.customToast(t.msg ?: "")
                }
            }
            closeLoadingDialog()
        })
    }

    private fun realLogOut() {
        // User info is cleared before the stack is finished, so the splash screen starts without
        // the old session.
        UserInfo.instance.clean()
        ActivityStackManager.getInstance().finishAllActivities()
        val bundle = Bundle()
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }
}
