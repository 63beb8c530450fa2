/*
 * Fetches the Famous items and shows them in a two-column grid, or shows the empty layout when
 * there are none. initData sends the first request with a loading dialog. The load-more listener
 * repeats the same request without any page state, and each non-empty response builds a new
 * adapter. After every response the observer stops both refresh indicators and closes the dialog.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentemex.chain.R
import com.zentemex.chain.model.FamousModel
import com.zentemex.chain.ui.adapter.FamousAdapter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.Famous
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FamousFragment : BaseFragment<FamousModel>() {
    /**
     * Holds the whole list from the latest response with code "111111". Each such response
     * replaces it.
     */
    private var famousList: List<Famous>? = null
    /**
     * Replaced by a new adapter on every non-empty response.
     */
    private var famousAdapter: FamousAdapter? = null

    companion object {
        fun newInstance(title: String): FamousFragment {
            val fragment = FamousFragment()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        // The dialog is opened only for this first load. Load-more requests don't reopen it,
        // though the observer still calls closeLoadingDialog each time.
        openLoadingDialog()
        getFamousData()
    }

    private fun getFamousData() {
        // getViewModel returns a fresh FamousModel on each call, so every load requests and
        // observes its own instance.
        val model = getViewModel()
        model.toGetFamous()
        model.getFamousRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    famousList = it.data
                    setAdapter()
                }

                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }

                else -> {

                }
            }
            // Ends the refresh or load-more indicator for any code, including codes no branch
            // matches.
            finishRefresh()
            closeLoadingDialog()
        }
    }

    private fun setAdapter() {
        // A non-empty list shows the grid and hides the empty layout. A null or empty list does
        // the reverse.
        if (famousList.isNullOrEmpty().not()) {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_famous).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_famous).layoutManager =
                GridLayoutManager(context, 2)
            // The list is passed as is, with no mutable copy.
            famousAdapter = FamousAdapter(requireContext(), famousList)
            requireView().findViewById<RecyclerView>(R.id.rv_famous).adapter = famousAdapter
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_famous).visibility = View.GONE
        }
    }

    override fun getViewModel() = FamousModel()

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMoreWhenContentNotFull(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // No page or offset is passed, so each load-more repeats the same request, and the
                // response replaces the whole list.
                getFamousData()
            }
    }

    /**
     * 结束刷新
     */
    private fun finishRefresh() {
        // Stops both the refresh and the load-more animations, whichever one was running.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun getLayoutId() = R.layout.fragment_famous_layout

    override fun lazyLoadData() {}

    override fun onClick(v: View?) {

    }


}
