/*
 * Shows collection entries page by page in a two-column grid, with pull-to-refresh and load-more.
 * The shared fields pageNum, pageSize and isReOrLoad decide which page is requested. They also
 * decide whether the result goes to the adapter's append path or its list path, and whether a
 * failure rolls the page number back. Refresh, load-more and a TypeEvent of type 5 all end in
 * getCollection, whose observer feeds setAdapter. The fragment registers with EventBus in initData
 * and unregisters in onDestroy.
 */
package com.zentemex.chain.ui.fragment

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import android.os.Bundle
import com.zentemex.chain.R
import com.zentemex.chain.model.CollectionModel
import com.zentemex.chain.ui.adapter.CollectionAdapter
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.CollectionBean
import com.belrerel.retrofit.entity.CollectionList
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectionFragment : BaseFragment<CollectionModel>() {
    /**
     * Holds only the items of the most recent page. The adapter keeps the running list.
     */
    private var collectionList: List<CollectionList>? = null
    /**
     * A 1-based page number. Refresh and the type 5 event reset it to 1, load-more increments it,
     * and a failed load-more decrements it.
     */
    private var pageNum = 1
    private var pageSize = 10
    /**
     * True when the last request was a load-more. setAdapter uses it to pick between
     * addLoadListData and addListData, and the failure branch uses it to decide whether to undo
     * pageNum++.
     */
    private var isReOrLoad: Boolean = false
    /**
     * The last page response. Its hasNextPage field gates load-more, and it is null until the
     * first data arrives.
     */
    private var collectionBean: CollectionBean? = null
    /**
     * Created once, on the first non-empty page. Every later page goes through this same instance.
     */
    private var collectionAdapter: CollectionAdapter? = null

    companion object {
        fun newInstance(title: String): CollectionFragment {
            val fragment = CollectionFragment()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection_layout
    }

    override fun initData() {
        // Paired with unregister in onDestroy. EventBus throws if the same object registers twice,
        // so this must run once per instance.
        EventBus.getDefault().register(this)
        openLoadingDialog()
        getCollection()
        setRefresh()
    }

    private fun getCollection() {
        val model = getViewModel()
        // The current page and size are handed to the model before toGetCollection fires the
        // request.
        model.collectionModel(pageNum, pageSize)
        model.toGetCollection()
        model.getCollectionRes.observe(this) {
            when (it.code) {
                "000000" -> {
                    // Shows the response's msg, or empty text when msg is null.
                    ToastUtils.customToast(it.msg ?: "")
                    // A failed load-more steps back, so the next one asks for the same page again.
                    if (this.isReOrLoad) pageNum--
                }

                "111111" -> {
                    // For example, a load-more from page 2 sets pageNum to 3. If that response has
                    // code "111111", its page wrapper and items are stored here and routed to
                    // addLoadListData.
                    collectionBean = it.data
                    collectionList = collectionBean?.data
                    setAdapter()
                }
            }
            // Ends both the refresh and the load-more indicators, then closes the dialog, whatever
            // the code was.
            finishRefresh()
            this.closeLoadingDialog()
        }
    }

    private fun setAdapter() {
        // A null or empty page shows the empty layout and hides the grid. Otherwise the grid is
        // shown.
        if (collectionList.isNullOrEmpty().not()) {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_collection).visibility = View.VISIBLE
            // The first non-empty response creates the two-column layout and the adapter. Later
            // responses reuse that adapter.
            if (collectionAdapter == null) {
                requireView().findViewById<RecyclerView>(R.id.rv_collection).layoutManager =
                    GridLayoutManager(context, 2)
                collectionAdapter = CollectionAdapter(requireContext(), collectionList?.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter =
                    collectionAdapter
            } else {
                // Load-more pages go to addLoadListData. Refreshes and type 5 reloads go to
                // addListData.
                if (this.isReOrLoad) {
                    collectionAdapter!!.addLoadListData(collectionList?.toMutableList())
                } else {
                    collectionAdapter!!.addListData(collectionList?.toMutableList())
                }
                finishRefresh()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_collection).visibility = View.GONE
        }
    }

    override fun initListener() {

    }

    override fun lazyLoadData() {

    }

    override fun getViewModel(): CollectionModel {
        return CollectionModel()
    }

    override fun onClick(v: View?) {

    }

    /**
     * 设置刷新
     */
    private fun setRefresh() {
        // Load-more is not offered while the items do not fill the screen.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMoreWhenContentNotFull(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Resetting to page 1 and clearing isReOrLoad sends the result to addListData. It
                // also means a failed refresh does not decrement pageNum.
                pageNum = 1
                // 刷新
                this.isReOrLoad = false
                getCollection()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Loads the next page only when the last response had hasNextPage == 1; for
                // example, page 2 with hasNextPage 1 leads to a request for page 3. Otherwise it
                // shows the bottom-of-list toast and stops the indicator without sending a
                // request.
                if (collectionBean != null && collectionBean!!.hasNextPage == 1) {
                    pageNum++
                    this.isReOrLoad = true
                    getCollection()
                } else {
                    ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                    finishRefresh()
                }
            }
    }

    //订阅广播监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectionEvent(event: TypeEvent) {
        // Type 5 refetches from page 1 and replaces the list.
        when (event.type) {
            // Any other event type is ignored.
            5 -> {
                pageNum = 1
                this.isReOrLoad = false
                getCollection()
            }
        }
    }

    /**
     * 结束刷新
     */
    private fun finishRefresh() {
        // Stops both animations regardless of which one was started, so callers don't need to
        // track which gesture triggered the request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initData.
        EventBus.getDefault().unregister(this)
    }
}
