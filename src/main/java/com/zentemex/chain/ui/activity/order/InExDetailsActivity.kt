/*
 * Shows a paged list of income detail records, with total and pending amounts, loaded through
 * InExModel. initData opens the loading dialog and asks for page 1. getInExDetailsList observes
 * the response, stores it and passes the rows to setAdapter, which fills the two amount fields and
 * the list. setRefresh wires pull-to-refresh to go back to page 1 and load-more to step pageNum
 * forward. pageNum, isReOrLoad and inExDetailsBean are state that the request, the observer and
 * setAdapter all read.
 */
package com.zentemex.chain.ui.activity.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.InExModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.adapter.InExDetailsAdapter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.InExBean
import com.belrerel.retrofit.entity.InExDetailsBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class InExDetailsActivity : BaseActivity<InExModel>() {

    /**
     * Rows of the most recent response page only; each response overwrites it.
     */
    private var inExDetailsList: MutableList<InExBean>? = null

    private var adapter: InExDetailsAdapter? = null
    /**
     * Last successful response; its page.hasNextPage decides whether load-more sends a request.
     */
    private var inExDetailsBean: InExDetailsBean? = null


    /**
     * True while a load-more is in flight, false for the first load and pull-to-refresh.
     */
    private var isReOrLoad: Boolean = false
    /**
     * Page size and 1-based page number sent with every request.
     */
    private var pageSize = 20
    private var pageNum = 1


    override fun initData() {
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_center_text).text =
            resources.getString(R.string.income_details)


        // The dialog opens only for the first load, but the observer closes it after every
        // response.
        openLoadingDialog()
        getInExDetailsList()

        setRefresh()
    }

    private fun getInExDetailsList() {
        // getViewModel builds a new InExModel on each call, so every request sets paging on,
        // fetches with and observes its own model.
        getViewModel()?.let { it ->
            it.inExModel(pageNum, pageSize)
            it.toGetInExPayDetails()
            it.getInExPayRes.observe(this) {
                // "111111" stores the data and rebinds. "000000" shows msg, or an empty string if
                // msg is null. Every code ends the spinners and closes the dialog.
                when (it.code) {
                    "111111" -> {
                        inExDetailsBean = it.data
                        inExDetailsList = inExDetailsBean?.page?.data
                        setAdapter()

                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                }
                // A load-more that failed gives its page number back.
                if (it.code != "111111" && isReOrLoad) pageNum--
                finishRefresh()
                closeLoadingDialog()
            }
        }
    }

    private fun setAdapter() {
        findViewById<TextView>(R.id.total_amount_value).text = inExDetailsBean?.totalAmount
        findViewById<TextView>(R.id.wait_total_value).text = inExDetailsBean?.waitAmount
        // The first response builds the layout manager and adapter. Later ones feed the existing
        // adapter.
        if (adapter == null) {
            findViewById<RecyclerView>(R.id.rv_pay_details).layoutManager =
                LinearLayoutManager(this)
            adapter = InExDetailsAdapter(this, inExDetailsList)
            findViewById<RecyclerView>(R.id.rv_pay_details).adapter = adapter
        } else {
            if (isReOrLoad) {
                // Load-more pages go to addLoadListData, refresh results to addListData.
                adapter?.addLoadListData(inExDetailsList)
            } else {
                adapter?.addListData(inExDetailsList)
            }
        }

    }

    private fun setRefresh() {
        // Lets load-more fire even when the first page does not fill the screen.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMoreWhenContentNotFull(
            true
        )
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                isReOrLoad = false
                getInExDetailsList()
            }
        }
        )
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Only a hasNextPage of 1 sends a request. For example, if the last response had
                // hasNextPage 1 and pageNum was 2, this asks for page 3. A null bean or any other
                // value shows the bottom toast and stops the spinner without a request.
                if (inExDetailsBean?.page?.hasNextPage == 1) {
                    pageNum += 1
                    isReOrLoad = true
                    getInExDetailsList()
                } else {
                    ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                    finishRefresh()
                }
            }
        }
        )
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
        }
    }

    /**
     * Ends both spinners, since one response path serves both refresh and load-more.
     */
    private fun finishRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

    }

    override fun getLayoutId(): Int = R.layout.activity_inex_details

    override fun getViewModel(): InExModel = InExModel()


}
