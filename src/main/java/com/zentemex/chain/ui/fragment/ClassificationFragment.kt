/*
 * Shows a category screen. initData sets up the title bar and then requests the classifications.
 * When the LiveData observer sees code "111111", it stores the list, marks its first entry as
 * selected and builds ParentClassificationAdapter. That adapter is also given the child
 * RecyclerView and the empty layout, so it drives both of them. The right-hand search icon opens
 * "/ui/SearchActivity" through ARouter, and repeat taps are ignored. A loading dialog wraps each
 * request and is closed after every response, whatever its code.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.ClassificationModel
import com.zentemex.chain.ui.adapter.ParentClassificationAdapter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.ClassificationBean

/**
 * Description: 分类 页面 Fragment
 */
class ClassificationFragment :
    BaseFragment<ClassificationModel>() {
    /**
     * Holds the list from the latest response with code "111111". It stays null until one arrives.
     */
    private var classificationList: List<ClassificationBean>? = null

    override fun initData() {
        initTitleBar()
        getClassification()
    }

    override fun getViewModel(): ClassificationModel {
        return ClassificationModel();
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_right_icon).setOnClickListener(this)
    }

    /**
     * 初始化标题栏
     */
    private fun initTitleBar() {
        // The back arrow is hidden and the search icon is shown in the right slot; initListener
        // routes that icon's taps to onClick.
        requireView().findViewById<ImageView>(R.id.iv_left_back).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_right_icon).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_right_icon)
            .setImageResource(R.drawable.iv_search_icon)
        requireView().findViewById<TextView>(R.id.tv_center_text).text =
            resources.getString(R.string.classification)
    }

    private fun getClassification() {
        // getViewModel builds a new ClassificationModel on each call, so the request and the
        // observer must use this same instance.
        val model = getViewModel()
        // The observer closes the dialog after any code, including ones no branch matches, so the
        // dialog never stays open once a response arrives.
        openLoadingDialog()
        model.toGetClassification()
        model.getClassificationRes.observe(this) {
            when (it.code) {
                "000000" -> {
                    ToastUtils.showShortToast(it.msg ?: "数据获取失败")
                }

                "111111" -> {
                    // The previous list is replaced wholesale, not merged.
                    classificationList = it.data
                    setAdapter()
                }

                else -> {

                }
            }
            closeLoadingDialog()
        }
    }

    private fun setAdapter() {
        // The first parent entry is flagged before the adapter is built, so the adapter receives
        // it with hasSelect already set. A null or empty list skips this, so index 0 is never read
        // on an empty list.
        if (classificationList.isNullOrEmpty().not()) {
            classificationList!![0].hasSelect = true
        }
        requireView().findViewById<RecyclerView>(R.id.rv_parent).layoutManager =
            LinearLayoutManager(context)
        // toMutableList copies the list but keeps the same elements, so the hasSelect flag set
        // above still applies. A null list is passed on as null.
        requireView().findViewById<RecyclerView>(R.id.rv_parent).adapter =
            ParentClassificationAdapter(requireContext(),
                requireView().findViewById(R.id.rv_child),
                requireView().findViewById(R.id.ll_empty_layout),
                classificationList?.toMutableList())
    }

    override fun lazyLoadData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_classification
    }

    companion object {
        fun newInstance(title: String): ClassificationFragment {
            val fragment = ClassificationFragment()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onClick(v: View?) {
        // Returns early when isDoubleClick reports a repeat tap, so a quick double tap opens only
        // one search screen.
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.iv_right_icon -> {
                ARouter.getInstance().build("/ui/SearchActivity").navigation()
            }
        }
    }
}
