/*
 * Lists an artist's certified works in a two-column grid with pull-to-refresh and paging. initData
 * reads the artist id, shows the loading dialog, requests the first page and installs the refresh
 * listeners. Every request goes through getVerifyWorks, which hands the paging values to the view
 * model and triggers the fetch. A single observer on getCertifiedProductRes handles every
 * response: a success stores the page and updates the grid through setAdapter, and every response
 * closes the dialog and stops the refresh animations. isReOrLoad, set by the listeners before a
 * request, decides which adapter method receives the page.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentemex.chain.R
import com.zentemex.chain.model.CollectionModel
import com.zentemex.chain.ui.adapter.CollectionAdapter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.CollectionBean
import com.belrerel.retrofit.entity.CollectionList
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CertifiedWorksFragment : BaseFragment<CollectionModel>() {

    /**
     * Filled from the "id" argument; a missing id becomes the text "null" because toString is
     * called on a nullable String.
     */
    private var artistId: String = ""

    private var collectionAdapter: CollectionAdapter? = null

    private var collectionBean: CollectionBean? = null

    private var collectionList: MutableList<CollectionList>? = null

    /**
     * 1-based page index sent with each request; a refresh sets it back to 1.
     */
    private var pageNum = 1

    private var pageSize = 10

    /**
     * True when the pending request is a load-more, and false for the first load or a refresh.
     */
    private var isReOrLoad = false

    companion object {
        fun newInstance(strTitle: String?, artistId: String?): CertifiedWorksFragment {
            val bundle = Bundle()
            bundle.putString("title", strTitle)
            bundle.putString("id", artistId)
            val fragment = CertifiedWorksFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getViewModel(): CollectionModel {
        return CollectionModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_works_certified
    }

    override fun initListener() {

    }

    override fun lazyLoadData() {

    }

    override fun initData() {
        artistId = arguments?.getString("id").toString()
        openLoadingDialog()
        getVerifyWorks()
        setRefresh()
    }

    private fun getVerifyWorks() {
        // mViewModel is set in onViewCreated, which runs before initData, so it is not null here.
        val viewModel = mViewModel!!
        // The paging values are handed over before the fetch starts, so the request uses the
        // current pageNum.
        viewModel.collectionModel(artistId, pageNum, pageSize)
        viewModel.toGetCertified()
        // The fragment's one model answers every request; its observer is added once.
        if (viewModel.getCertifiedProductRes.hasObservers()) return
        viewModel.getCertifiedProductRes.observe(this, Observer {
            // "000000" shows the server message as a toast, and "111111" carries the data; any
            // other code only closes the dialog and stops refreshing.
            when (it.code) {
                "000000" -> {
                    //接口请求失败
                    ToastUtils.customToast(it.msg ?: "")
                }
                "111111" -> {
                    collectionBean = it.data
                    collectionList = collectionBean?.data
                    setAdapter()
                }
            }
            // Runs for every response, so the dialog and both refresh animations end even when the
            // request fails.
            closeLoadingDialog()
            finishRefresh()
        })
    }

    private fun setAdapter() {

        // A null or empty page shows the empty layout in place of the grid.
        if (collectionList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_works_certified).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_works_certified).visibility =
                View.VISIBLE

            // A rebuilt view has a list without an adapter, so it gets a new one.
            if (collectionAdapter == null || requireView().findViewById<RecyclerView>(R.id.rv_works_certified).adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.rv_works_certified).layoutManager =
                    GridLayoutManager(getContext(), 2)

                collectionAdapter = CollectionAdapter(requireContext(), collectionList)
                requireView().findViewById<RecyclerView>(R.id.rv_works_certified)
                    .adapter = collectionAdapter

            } else {
                // Load-more pages go to addLoadListData, and first-page results from a refresh go
                // to addListData.
                if (isReOrLoad) {
                    collectionAdapter?.addLoadListData(collectionList)
                } else {
                    collectionAdapter?.addListData(collectionList)
                }
                finishRefresh()
            }
        }
    }

    private fun setRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMoreWhenContentNotFull(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    isReOrLoad = false
                    getVerifyWorks()
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Another page is requested only when the last response had hasNextPage == 1;
                    // for example, after page 2 with hasNextPage 1 the next request asks for page
                    // 3. Otherwise the bottom_text toast is shown and the animation stops.
                    if (collectionBean?.hasNextPage == 1) {
                        pageNum++
                        isReOrLoad = true
                        getVerifyWorks()
                    } else {
                        ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                        finishRefresh()
                    }
                }
            })
    }

    private fun finishRefresh() {
        // Both animations are stopped because the same observer answers refresh and load-more
        // requests.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun onClick(v: View?) {

    }

}
