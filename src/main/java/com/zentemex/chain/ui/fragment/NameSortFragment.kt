/*
 * Shows a paged list of ArtistSort items in rv_artist_sort, inside refreshLayout, with
 * pull-to-refresh, load-more and a follow action on each row. initData reads the index argument,
 * opens the loading dialog, fetches the first page and then wires the refresh listeners. Each
 * fetch passes pageNum, pageSize and index to a SortModel and hands a successful result to
 * setAdapter. The listeners set pageNum and isReOrLoad before calling getNameSort, and those two
 * fields decide whether a page replaces the list or is appended.
 */
package com.zentemex.chain.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentemex.chain.R
import com.zentemex.chain.action.OnArtistItemListener
import com.zentemex.chain.model.SortModel
import com.zentemex.chain.ui.adapter.ArtistSortAdapter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.ArtistSort
import com.belrerel.retrofit.entity.ArtistSortBean
import android.os.Bundle
import kotlinx.android.synthetic.main.fragment_artist_sort.*

class NameSortFragment : BaseFragment<SortModel>(), OnArtistItemListener {

    // Read once from the "index" argument and sent as the third parameter of every page request.
    private var index: Int = 0
    // Page numbers start at 1: a refresh resets this to 1, and each load-more allowed by
    // hasNextPage adds one.
    private var pageNum: Int = 1
    private var pageSize: Int = 10
    // True only during load-more. It selects appending over replacing and enables the page
    // rollback on failure.
    private var isReOrLoad: Boolean = false
    // Holds the last successful response. While it is null, load-more sends no request and only
    // shows the bottom toast.
    private var artistSortBean: ArtistSortBean? = null
    private var artistList: List<ArtistSort>? = null
    private var adapter: ArtistSortAdapter? = null


    override fun getLayoutId(): Int = R.layout.fragment_artist_sort
    override fun getViewModel(): SortModel = SortModel()

    override fun initData() {
        // The `!!` throws if the fragment has no arguments bundle; newInstance always sets one,
        // and a missing key gives 0.
        index = arguments!!.getInt("index", 0)
        openLoadingDialog()

        getNameSort()

        setRefresh()
    }

    override fun initListener() {}

    private fun getNameSort() {
        // getViewModel builds a new SortModel on each call, so every request sets its parameters
        // on its own model before toGetArtistSort.
        val viewModel = getViewModel()
        viewModel.sortModel(pageNum, pageSize, index)
        viewModel.toGetArtistSort()
        // The observer runs for every response code and always ends the refresh indicators and the
        // loading dialog.
        viewModel.getArtistSortRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    artistSortBean = it.data
                    artistList = artistSortBean?.data
                    setAdapter()
                }
                "999999" -> ToastUtils.customToast(it.msg ?: "")
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
            // A failed load-more steps back, so the next one asks for the same page again.
            if (it.code != "111111" && isReOrLoad) pageNum--

            finishRefresh()
            closeLoadingDialog()
        }
    }

    private fun setAdapter() {
        // The first successful response builds the adapter; later responses go through the
        // adapter, load-more pages by addLoadListData and refreshes by addListData. A rebuilt view
        // has a list without an adapter, so it gets a new one.
        if (adapter == null || rv_artist_sort.adapter == null) {
            rv_artist_sort.layoutManager = LinearLayoutManager(context)
            // The adapter gets a mutable copy of the page; a null list is passed through as null.
            adapter = ArtistSortAdapter(context!!, artistList?.toMutableList())
            rv_artist_sort.adapter = adapter
            adapter?.setOnArtistItemListener(this)

        } else {
            if (isReOrLoad) {
                adapter?.addLoadListData(artistList)
            } else {
                adapter?.addListData(artistList?.toMutableList())
            }
            finishRefresh()
        }

    }

    private fun setRefresh() {

        // Load-more stays off while the rows do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getNameSort()
        }

        refreshLayout.setOnLoadMoreListener {
            // Only hasNextPage == 1 allows another request; for example, after page 3 reports 0,
            // pageNum stays at 3.
            if (artistSortBean != null && artistSortBean!!.hasNextPage == 1) {
                pageNum++
                isReOrLoad = true
                getNameSort()
            } else {
                ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                // No request runs in this branch, so the load-more indicator has to be stopped
                // here.
                finishRefresh()
            }
        }

    }

    private fun finishRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // Rows report their item through this listener, which setAdapter registers on the adapter.
    override fun onArtistItem(item: ArtistSort) {
        getArtistAttention(item)
    }

    private fun getArtistAttention(item: ArtistSort) {
        val viewModel = getViewModel()
        // The row's id is the only input to the follow request.
        viewModel.attentionModel(item.id)
        viewModel.toPostAttention()
        viewModel.postArtistAttentionRes.observe(this) {
            when (it.code) {
                "111111" -> setAttentionBtn(item, it.data!!)
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
        }

    }

    private fun setAttentionBtn(item: ArtistSort, isFollow: Boolean) {
        if (isFollow) {
            ToastUtils.customToast("关注成功")
        }
        // This changes the same object the adapter holds, so notifyDataSetChanged redraws it with
        // the new state.
        item.isFollow = isFollow
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {}

    override fun lazyLoadData() {}

    companion object {

        /**
         * Both values go into the arguments; this class reads only "index".
         */
        fun newInstance(title: String, index: Int): NameSortFragment {

            val args = Bundle()
            args.putString("title", title)
            args.putInt("index", index)

            val fragment = NameSortFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
