/*
 * Base for screens backed by a BaseViewModel subclass. onCreate removes the window title, sets the
 * layout from getLayoutId, creates the view model, styles the status bar, then calls initData and
 * initListener, so subclasses can look up views in both. It also owns one lazily created loading
 * dialog that subclasses open and close, and dismisses it in onDestroy.
 */
package com.zentemex.chain.ui.activity

import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.zentemex.chain.model.BaseViewModel
import com.belrerel.framework.dialog.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity(), View.OnClickListener {

    var mViewModel: T? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 去掉窗口标题
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        initViewModel()
        initStatus()
        initData()
        initListener()
    }

    abstract fun initData()

    abstract fun initListener()

    abstract fun getViewModel(): T

    abstract fun getLayoutId(): Int

    private fun initStatus(){
        ImmersionBar.with(this).also { barParams->
            //设置让状态栏和导航栏显示在可见区域
            barParams.fitsSystemWindows(true)
            //可以调用如下方法定制状态栏和导航栏的颜色
            barParams.statusBarColor(android.R.color.white)
            barParams.statusBarDarkFont(true)
            barParams.init()
        }.init()
    }

    private fun initViewModel() {
        // getViewModel() is used only for its class; the provider returns the activity-scoped
        // instance kept in mViewModel.
        mViewModel = ViewModelProvider(this).get(getViewModel()::class.java)
    }

    fun openLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.run {
            if (!this.isShowing) {
                this.show()
            }
        }
    }

    fun closeLoadingDialog() {
        loadingDialog?.cancel()
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        super.onDestroy()
    }


}
