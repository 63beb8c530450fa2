/*
 * Shows paged product search results, with pull-to-refresh and load-more, for a keyword that
 * arrives as an EventBus event. A type 14 event or a refresh starts again at page 1. Load-more
 * moves to the next page only while the last response reported another page. Each successful
 * response either builds the adapter, replaces its list or appends to it, and every response then
 * posts a type 15 event. The fragment registers with EventBus in initData and unregisters in
 * onDestroy.
 */
package com.zentemex.chain.ui.fragment.search

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentemex.chain.R
import com.zentemex.chain.model.SearchModel
import com.zentemex.chain.ui.adapter.CommodityAdapter
import com.zentemex.chain.ui.fragment.BaseFragment
import com.belrerel.framework.config.Constant
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.Commodity
import com.belrerel.retrofit.entity.CommodityBean
import kotlinx.android.synthetic.main.fragment_commodity_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommodityFragment : BaseFragment<SearchModel>() {

    /**
     * False means the next result replaces the list; true means it is appended as a further page.
     */
    private var isReOrLoad = false
    private var commodityList: MutableList<Commodity>? = null
    private var adapter: CommodityAdapter? = null
    private var pageSize = 10
    /**
     * Counts from 1; a refresh and each new keyword set it back to 1.
     */
    private var pageNum = 1
    private var keyword = ""
    private var commodityBean: CommodityBean? = null

    override fun onClick(v: View) {
        if (isDoubleClick()) {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commodity_layout
    }

    override fun getViewModel() = SearchModel()


    override fun initListener() {

    }

    override fun initData() {
        EventBus.getDefault().register(this)
        setRefresh()
    }

    override fun lazyLoadData() {
    }

    //设置刷新
    private fun setRefresh() {
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)

        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getSearchCommodity(keyword)
        }

        refreshLayout.setOnLoadMoreListener {
            // hasNextPage 1 means more pages exist; before any response arrives, load-more only
            // shows the bottom message and stops the indicators.
            if (commodityBean != null && commodityBean!!.hasNextPage == 1) {
                pageNum++
                isReOrLoad = true
                getSearchCommodity(keyword)
            } else {
                ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                finishRefresh()
            }
        }
    }

    private fun getSearchCommodity(title: String) {
        // getViewModel builds a new SearchModel on each call, so each request and its observer use
        // a model of their own.
        val model = getViewModel()
        model.searchModel(pageNum, pageSize, title)
        model.toGetCommodity()
        model.getCommodityRes.observe(this, Observer {
            // "111111" is success. The new bean replaces the old one, so hasNextPage always
            // reflects the latest page. "000000" shows the server message. Any other answer closes
            // the indicator and takes back a load-more's page step, so a retry asks the same page.
            when (it.code) {
                "111111" -> {
                    commodityBean = it.data
                    commodityList = commodityBean?.data?.toMutableList()
                    setAdapter()
                }
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            if (it.code != "111111") {
                if (isReOrLoad) pageNum--
                finishRefresh()
            }
            // Posted after every response, whether it succeeded or not.
            EventBus.getDefault().post(TypeEvent(15))
        })
    }

    private fun finishRefresh(){
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    //设置商品适配器
    private fun setAdapter(){
        if (adapter == null) {
            rv_commodity.layoutManager = LinearLayoutManager(context)
            // The first successful result creates the adapter with that list, whatever isReOrLoad
            // says.
            adapter = CommodityAdapter(context!!, commodityList)
            rv_commodity.adapter = adapter
        } else {
            if (isReOrLoad) {
                adapter?.addLoadListData(commodityList)
            } else {
                adapter?.addListData(commodityList)
            }
        }
        // Stops both the refresh and the load-more indicator, since either one may have started
        // this request.
        finishRefresh()
    }

    /**
     * Type 14 carries a new keyword. It is kept so that refresh and load-more query the same term;
     * a new keyword starts at page 1 and replaces the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchKeyEvent(event: TypeEvent) {
        if (event.type == 14){
            keyword = event.params
            pageNum = 1
            isReOrLoad = false
            getSearchCommodity(event.params)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The title goes into the arguments under Constant.TITLE.
         */
        fun newInstance(title: String?): CommodityFragment {
            val bundle = Bundle()
            bundle.putString(Constant.TITLE, title)
            val fragment = CommodityFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
