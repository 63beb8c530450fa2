/*
 * Shows the current user's sold items as a paged list, with pull-to-refresh, load-more and
 * per-item actions. initData reads the "type" argument and requests page 1. The result observer
 * then fills or extends MySellAdapter. pageNum and isReOrLoad are shared by the refresh, load-more
 * and update paths: they pick the page to request and decide whether results are appended. Item
 * callbacks route on the item's type and status, either to another screen, to an update request
 * followed by a fresh page 1, or to a reason lookup shown in a dialog.
 */
package com.zentemex.chain.ui.fragment.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.action.OnMySellListener
import com.zentemex.chain.model.MySellModel
import com.zentemex.chain.ui.adapter.MySellAdapter
import com.zentemex.chain.ui.fragment.BaseFragment
import com.zentemex.chain.utils.DialogUtils
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.MySellBean
import com.belrerel.retrofit.entity.SellBean
import kotlinx.android.synthetic.main.fragment_my_sell.*

/**
 * @ClassName: MySellFragment
 * @Description: 我卖出的
 */
class MySellFragment: BaseFragment<MySellModel>(), OnMySellListener {

    private var mySellBean: MySellBean? = null
    private var mySellList: MutableList<SellBean?>? = null
    private var adapter: MySellAdapter? = null

    // Rows requested per page; never changed here.
    private var pageSize = 10
    // One-based page index, reset to 1 by refresh and after a successful item update.
    private var pageNum = 1
    private var type = ""
    // True while the pending list request is a load-more, false for the first load and for
    // refreshes.
    private var isReOrLoad = false

    companion object {
        fun newInstance(title: String, type: String) : MySellFragment {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("type", type)
            val fragment = MySellFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
        // A missing "type" argument becomes the text "null" through toString, not an empty string.
        type = arguments?.getString("type").toString()
        openLoadingDialog()
        getMySellList()
        setRefresh()
    }

    /**
     * 获取我卖出的列表
     */
    private fun getMySellList() {
        val viewModel = getViewModel()
        // The paging values and the type filter are passed to the model before toGetMySell starts
        // the request.
        viewModel.mySellModel(pageNum, pageSize, type)
        viewModel.toGetMySell()
        viewModel.getMySellRes.observe(this) {
            // Only "111111" updates the list and only "000000" shows the server message; every
            // code ends the spinners and closes the dialog below.
            when(it.code) {
                "111111" -> {
                    mySellBean = it.data
                    mySellList = mySellBean?.data
                    setAdapter()
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg?: "")
                }
            }
            // A load-more that failed gives its page number back.
            if(it.code != "111111" && isReOrLoad) pageNum--
            finishRefresh()
            closeLoadingDialog()
        }
    }

    private fun setAdapter() {
        // The first successful response builds the adapter and its listener. Later responses go to
        // addLoadListData for a load-more and to addListData otherwise.
        if(adapter == null) {
            rv_my_sell.layoutManager = LinearLayoutManager(context)
            adapter = MySellAdapter(requireContext(), mySellList)
            adapter?.setOnMySellListener(this)
            rv_my_sell.adapter = adapter
        } else {
            if(isReOrLoad) {
                adapter?.addLoadListData(mySellList)
            } else {
                adapter?.addListData(mySellList)
            }
        }
    }

    override fun getViewModel(): MySellModel = MySellModel()

    override fun getLayoutId(): Int = R.layout.fragment_my_sell

    override fun initListener() {
    }

    override fun lazyLoadData() {
    }

    override fun onClick(v: View) {
    }

    /**
     * 刷新/加载更多
     */
    private fun setRefresh() {
        // Load-more is not offered while the list is shorter than the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getMySellList()
        }

        refreshLayout.setOnLoadMoreListener {
            // Another page is requested only when the last response reported hasNextPage equal to
            // 1. Example: on page 2 with hasNextPage 1, page 3 is requested, and a failure sets
            // pageNum back to 2 in the observer. Otherwise the bottom_text hint is shown and the
            // indicator is stopped.
            if(mySellBean != null && mySellBean?.hasNextPage == 1) {
                pageNum += 1
                isReOrLoad = true
                getMySellList()
            } else {
                val hintMsg = resources.getString(R.string.bottom_text)
                ToastUtils.showShortToast(hintMsg)
                finishRefresh()
            }
        }
    }

    private fun finishRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onSelfButton(item: SellBean) {
        // Type "2" opens order details. Type "1" with status "3" opens the chain screen with this
        // item's id. Type "0" sends update value "1" and type "1" sends "2".
        if(item.type == "2") {
            jumpOrderDetails(item)
        } else if(item.type == "1" && item.status == "3") {
            ARouter.getInstance().build("/ui/AuthorWorksChainActivity")
                .withString("title", "溯源上链")
                .withString("type", "BAIDU")
                .withString("chain", "1")
                .withString("id", item.id)
                .navigation()
        } else {
            openLoadingDialog()
            val viewModel = getViewModel()
            if(item.type == "0") {
                viewModel.mySellModel(item.id, "1")
            } else if(item.type == "1") {
                if(item.status == "3") {
                    viewModel.mySellModel(item.id, "0")
                } else {
                    viewModel.mySellModel(item.id, "2")
                }
            }
            viewModel.toGetUpdateSelf()
            // After a failed update the list is left as it is; only the server message is shown.
            viewModel.getUpdateSelfRes.observe(this) {
                when(it.code) {
                    "111111" -> {
                        // After a successful update the list is fetched again from page 1.
                        pageNum = 1
                        isReOrLoad = false
                        getMySellList()
                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg?: "")
                    }
                }
                closeLoadingDialog()
            }
        }
    }

    /**
     * 跳转到订单详情
     */
    private fun jumpOrderDetails(item: SellBean) {
        ARouter.getInstance().build("/ui/OrderDetailsActivity")
            .withString("product_id", item.id)
            .withBoolean("has_order", false)
            .navigation()
    }

    override fun onSellItem(item: SellBean) {
        // Types "0" and "1" open the works page with the item's id and name; all other types open
        // order details.
        if(item.type == "0" || item.type == "1") {
            ARouter.getInstance().build("/ui/WorksDetailsActivity")
                .withString("id", item.id)
                .withString("NAME", item.name)
                .navigation()
        } else {
            jumpOrderDetails(item)
        }
    }

    override fun onLookMore(item: SellBean) {
        val viewModel = getViewModel()
        openLoadingDialog()
        // Only the item id is passed, and it selects whose refusal reason is fetched; the returned
        // text is shown in the refuse dialog.
        viewModel.mySellModel(item.id)
        viewModel.toGetSelectReason()
        viewModel.getSelectReasonRes.observe(this) {
            when(it.code) {
                "111111" -> {
                    toastRefuseDialog(it.data)
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    private fun toastRefuseDialog(content: String?) {
        // Only a click on tv_cancel closes the dialog; other clicks in it do nothing here.
        DialogUtils.checkRefuseDialog(context, content) { v, dialog ->
            if(v.id == R.id.tv_cancel) {
                dialog.cancel()
            }
        }

    }
}
