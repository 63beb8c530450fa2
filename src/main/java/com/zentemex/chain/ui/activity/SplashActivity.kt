/*
 * Shows the launch screen and decides where the user goes next. initData registers for EventBus
 * events, then checks the UserInfo login state. A logged-in user is forwarded to MainActivity.
 * Otherwise the bottom bar is shown, and its register and login buttons open ARouter routes. The
 * screen stays open while those routes run, closes when a TypeEvent of type 7 is posted, and
 * unregisters from the bus in onDestroy.
 */
package com.zentemex.chain.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.SplashModel
import com.belrerel.framework.event.TypeEvent
import com.belrerel.retrofit.entity.UserInfo
import kotlinx.android.synthetic.main.activity_splash.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 启动页
 */
class SplashActivity : BaseActivity<SplashModel>() {

    override fun getViewModel(): SplashModel {
        return SplashModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }


    /**
     * Registering comes first, so that a type 7 TypeEvent posted while this screen is open reaches
     * splashEvent.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        //判断用户是否登录了
        hasGoHome()
    }

    private var firstTime: Long = 0

    /**
     * 判断用户是否登录了
     */
    private fun hasGoHome() {
        // A logged-in user never sees the bottom bar. The activity finishes right after starting
        // MainActivity, so Back does not return here.
        if (UserInfo.instance.isLogin) {
            val bundle = Bundle()
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        } else {
            ll_bottom_layout.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        tv_register.setOnClickListener(this)
        tv_login.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when (v?.id) {
            //跳转注册
            R.id.tv_register -> {
                ARouter.getInstance().build("/user/register").navigation()
            }
            //跳转登录
            R.id.tv_login -> {
                ARouter.getInstance().build("/user/login").navigation()
            }

        }
    }


    /**
     * ThreadMode.MAIN 在主线程运行，不能执行耗时操作。
     * 关闭当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun splashEvent(event: TypeEvent) {
        // Other event types are ignored, so this screen stays beneath the register or login page
        // until type 7 arrives.
        if (event.type == 7) {
            finish()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity, and the key event still goes on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出APP
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
