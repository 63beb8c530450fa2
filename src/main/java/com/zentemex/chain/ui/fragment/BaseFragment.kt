/*
 * Common base for the app's fragments. It inflates the layout from getLayoutId, obtains the view
 * model, styles the status bar and runs subclass setup in a fixed order. onViewCreated calls
 * initViewModel and initListener, and onResume calls initData once per created view. That call is
 * guarded by mLoading, which is reset whenever a view is created or destroyed. Subclasses also
 * share a loading dialog that they open and close around requests.
 */
package com.zentemex.chain.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zentemex.chain.model.BaseViewModel
import com.belrerel.framework.dialog.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

abstract class BaseFragment<T : BaseViewModel> : Fragment(), View.OnClickListener {

    /**
     * True once initData has run for the current view, so returning from the background does not
     * repeat it.
     */
    var mLoading = false

    var mViewModel: T? = null

    var mContext: Context? = null
    var mActivity: Activity? = null

    abstract fun getViewModel(): T

    // 懒加载
    abstract fun lazyLoadData()

    abstract fun initData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = getContext()
        mActivity = activity
    }

    abstract fun initListener()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initStatus()
        initListener()
    }

    private fun initStatus() {
        // The status bar is white with dark icons, and content is kept clear of it.
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true)
            init()
        }.init()
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLoading = false
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // Because onResume comes after onViewCreated, initData can rely on mViewModel and the
        // listeners already being set.
        if (!mLoading) {
            mLoading = true
            initData()
        }
    }

    //初始化ViewModel
    private fun initViewModel() {
        // The object from getViewModel only supplies the class. ViewModelProvider returns the
        // instance it keeps for this fragment, so each call gives back the same model while the
        // fragment lives.
        mViewModel = ViewModelProvider(this).get(getViewModel()::class.java)
    }

    var loadingDialog: LoadingDialog? = null

    //打开加载弹窗
    fun openLoadingDialog() {
        // One dialog is created on first use and reused afterwards.
        loadingDialog = loadingDialog ?: LoadingDialog(requireActivity())
        loadingDialog?.run {
            if (!isShowing) {
                show()
            }
        }
    }

    //关闭加载弹窗
    fun closeLoadingDialog() {
        // Does nothing if the dialog was never opened.
        loadingDialog?.cancel()
    }

    override fun onDestroyView() {
        mLoading = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
