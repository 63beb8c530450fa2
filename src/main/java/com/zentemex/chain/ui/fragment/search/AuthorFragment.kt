/*
 * Shows author search results in a paged list. Searches are started by EventBus events rather than
 * when the fragment opens. initData registers for events and wires refresh and load-more, but
 * nothing is requested until a type 13 event supplies a keyword. keyword, pageNum and isReOrLoad
 * are shared by the event handler and the refresh listeners, so later pages repeat the same
 * search. Each response, successful or not, posts TypeEvent(15). Follow toggles go through
 * SortModel and redraw the list in place.
 */
package com.zentemex.chain.ui.fragment.search

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentemex.chain.R
import com.zentemex.chain.action.OnArtistItemListener
import com.zentemex.chain.model.SearchModel
import com.zentemex.chain.model.SortModel
import com.zentemex.chain.ui.adapter.ArtistSortAdapter
import com.zentemex.chain.ui.fragment.BaseFragment
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.ArtistSort
import com.belrerel.retrofit.entity.ArtistSortBean
import kotlinx.android.synthetic.main.fragment_author_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @ClassName: AuthorFragment
 * @Description: 作者
 */
class AuthorFragment : BaseFragment<SearchModel>(), OnArtistItemListener {

    private var artistSortBean: ArtistSortBean? = null
    private var artistList: List<ArtistSort>? = null
    private var adapter: ArtistSortAdapter? = null

    private var pageSize = 10
    /**
     * One-based page index; a new keyword or a refresh sets it back to 1.
     */
    private var pageNum = 1
    /**
     * True while the pending request is a load-more, so results are appended and a failure takes
     * back the page step.
     */
    private var isReOrLoad = false
    private var keyword = ""

    companion object {
        fun newInstance(title: String): AuthorFragment {
            val fragment = AuthorFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
        // Registration lets searchKeyEvent receive keywords; onDestroy removes it again.
        EventBus.getDefault().register(this)
        setRefresh()
    }

    private fun getSearchAuthor(keyword: String) {
        val viewModel = getViewModel()
        // The page, size and keyword are passed to the model before toGetSearchAuthor starts the
        // request.
        viewModel.searchModel(pageNum, pageSize, keyword)
        viewModel.toGetSearchAuthor()
        viewModel.getArtistSortRes.observe(this) {
            when(it.code) {
                "111111" -> {
                    artistSortBean = it.data
                    artistList = artistSortBean?.data
                    setAdapter()
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg?: "")
                }
            }
            // Any other answer closes the indicator and takes back a load-more's page step
            if(it.code != "111111") {
                if(isReOrLoad) pageNum -= 1
                finishRefresh()
            }
            // Tell the search page that loading has stopped
            EventBus.getDefault().post(TypeEvent(15))
        }
    }

    override fun getViewModel(): SearchModel = SearchModel()

    override fun getLayoutId(): Int = R.layout.fragment_author_layout

    override fun initListener() {
    }

    override fun lazyLoadData() {
    }

    override fun onClick(v: View) {
    }

    private fun setAdapter() {
        if(adapter == null) {
            rv_author.layoutManager = LinearLayoutManager(context)
            // toMutableList gives the adapter its own mutable copy of the returned list.
            adapter = ArtistSortAdapter(requireContext(), artistList?.toMutableList())
            rv_author.adapter = adapter
            adapter?.setOnArtistItemListener(this)
        } else {
            if(isReOrLoad) {
                adapter?.addLoadListData(artistList)
            } else {
                adapter?.addListData(artistList?.toMutableList())
            }
        }
        // Successful results stop the refresh and load-more indicators here; failed ones stop them
        // in the observer.
        finishRefresh()
    }

    /**
     * 刷新/加载更多
     */
    private fun setRefresh() {
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getSearchAuthor(keyword)
        }

        refreshLayout.setOnLoadMoreListener {
            // Another page is requested only when the last response had hasNextPage equal to 1.
            // Otherwise the bottom_text hint is shown and the indicator is stopped.
            if(artistSortBean != null && artistSortBean?.hasNextPage == 1) {
                pageNum += 1
                isReOrLoad = true
                getSearchAuthor(keyword)
            } else {
                val hintMsg = resources.getString(R.string.bottom_text)
                ToastUtils.showShortToast(hintMsg)
                finishRefresh()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchKeyEvent(event: TypeEvent) {
        // Type 13 carries the search keyword for authors
        if(event.type == 13) {
            // The keyword is stored so that later refresh and load-more requests repeat the same
            // search. A new keyword starts at page 1 and replaces the list.
            this.keyword = event.params
            pageNum = 1
            isReOrLoad = false
            getSearchAuthor(keyword)
        }
    }

    private fun finishRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // 关注/取消关注, through the same request as the artists tab
    override fun onArtistItem(item: ArtistSort) {
        // Follow requests use a separate SortModel instance rather than this fragment's
        // SearchModel.
        val viewModel = SortModel()
        viewModel.attentionModel(item.id)
        viewModel.toPostAttention()
        viewModel.postArtistAttentionRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    // data holds the new follow state. True shows a success toast, and either
                    // value is stored on the item before the whole list is redrawn.
                    if (it.data!!) ToastUtils.customToast("关注成功")
                    item.isFollow = it.data!!
                    adapter?.notifyDataSetChanged()
                }
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData, so events stop reaching this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
