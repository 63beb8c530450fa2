/*
 * Builds the artist page: a title bar with no back button, and two tabs over a pager of
 * NameSortFragment pages. initData first fills the tab titles, then creates one page per title,
 * then connects the TabLayout to the pager and gives each tab a custom view. The tab listener is
 * registered earlier, because BaseFragment calls initListener in onViewCreated but calls initData
 * only on resume. That listener moves the pager and resets the tab text size. Both lists are
 * cleared before they are filled, so a rebuilt view does not duplicate entries.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentemex.chain.R
import com.zentemex.chain.model.ArtistModel
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.belrerel.framework.utils.isDoubleClick
import com.google.android.material.tabs.TabLayout

class ArtistPageFragment : BaseFragment<ArtistModel>() {

    private var mainAdapter: MainAdapter? = null
    /**
     * Tab titles, whose order fixes both the page order and the sort index each page receives.
     */
    private val listTitle: ArrayList<String> = ArrayList()
    private val listFragment: ArrayList<Fragment> = ArrayList()

    companion object {
        fun newInstance(strTitle: String?): ArtistPageFragment {
            val bundle = Bundle()
            bundle.putString("title", strTitle)
            val artistFragment = ArtistPageFragment()
            artistFragment.arguments = bundle
            return artistFragment
        }
    }

    override fun getViewModel(): ArtistModel = ArtistModel()

    override fun getLayoutId(): Int = R.layout.fragment_artist

    override fun initListener() {
        requireView().findViewById<TabLayout>(R.id.homeTab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    upTextView(tab, false)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Selecting a tab moves the pager to the same index, so the second tab shows
                    // the second page.
                    requireView().findViewById<NoScrollViewPager>(R.id.homeViewPager)
                        .currentItem = tab!!.position
                    upTextView(tab, true)
                }
            })
    }


    /**
     * The order matters: pages are built from listTitle, and custom tab views can only be set
     * after setupWithViewPager has created one tab per page.
     */
    override fun initData() {
        initTitleBar()
        initPageTitle()
        initFragment()
        setTabAdapter()
    }

    private fun initTitleBar() {
        requireView().findViewById<ImageView>(R.id.iv_left_back).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_center_text).text =
            resources.getString(R.string.artist)
    }

    private fun initFragment() {
        listFragment.clear()
        for ((index, s) in listTitle.withIndex()) {
            // Each page gets its title and a 1-based index, so the two titles give
            // NameSortFragment the indexes 1 and 2.
            listFragment.add(NameSortFragment.newInstance(s, index + 1))
        }
    }

    private fun setTabAdapter() {
        requireView().findViewById<TabLayout>(R.id.homeTab).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<TabLayout>(R.id.homeTab).setTabIndicatorFullWidth(true)
        // With two titles the limit is 2, so both pages stay alive and keep their state when the
        // user switches tabs.
        requireView().findViewById<NoScrollViewPager>(R.id.homeViewPager).offscreenPageLimit =
            listTitle.size
        // The child fragment manager ties the pages to this fragment's lifecycle.
        mainAdapter = MainAdapter(childFragmentManager, listFragment)
        requireView().findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter = mainAdapter
        requireView().findViewById<TabLayout>(R.id.homeTab)
            .setupWithViewPager(requireView().findViewById(R.id.homeViewPager))
        for (index in listTitle.indices) {
            // getTabAt relies on setupWithViewPager having created a tab for each index.
            requireView().findViewById<TabLayout>(R.id.homeTab).getTabAt(index)!!
                .customView = getTabView(index)
        }
    }

    private fun initPageTitle() {
        if (listTitle.isNotEmpty()) {
            listTitle.clear()
        }
        listTitle.add("按姓名字母排序")
        listTitle.add("按作品数据排序")
    }

    private fun getTabView(position: Int): View {
        val tabView =
            LayoutInflater.from(mActivity).inflate(R.layout.tab_artist_item, null)
        val tabTitle = tabView.findViewById<TextView>(R.id.tab_title)
        tabTitle.text = listTitle[position] //文字
        // Only the first tab gets an explicit 14dp size; the other tabs keep the layout's size
        // until upTextView runs for them.
        if (position == 0) {
            tabTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f
            )
        }
        return tabView
    }

    private fun upTextView(tab: TabLayout.Tab?, isSelect: Boolean) {
        // The null-safe calls skip any tab that has no custom view.
        val view = tab?.customView
        val textView = view?.findViewById<TextView>(R.id.tab_title)
        // Both branches set 14dp, so selected and unselected tabs end up with the same size.
        if (isSelect) {
            textView?.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f
            )
        } else {
            textView?.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f
            )
        }
    }

    override fun lazyLoadData() {

    }

    override fun onClick(v: View?) {
        // Taps that isDoubleClick flags are ignored, and no other click is handled.
        if (isDoubleClick()) {
            return
        }
    }
}
