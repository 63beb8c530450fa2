/*
 * Hosts four order tabs over a NoScrollViewPager, with each page a MyOrderFragment for one order
 * type. initData must call initPageTitle, initFragment, setTabAdapter and changeCompleteTab in
 * that order. Fragments are built one per title, tabs are set up from the pager's fragments, and
 * the jump to the last tab needs the adapter in place. The hasComplete flag, injected from the
 * launch intent by ARouter, opens the last tab and skips the first tab's selected colour. Tab
 * clicks move the pager and recolour the old and new tab titles.
 */
package com.zentemex.chain.ui.activity.order

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.MyOrderModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.fragment.order.MyOrderFragment
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.belrerel.framework.utils.isDoubleClick
import com.google.android.material.tabs.TabLayout

class MyOrderActivity : BaseActivity<MyOrderModel>() {
    @JvmField
    var hasComplete: Boolean = false

    /**
     * Scratch value reused across the loop in initFragment, not per-tab state.
     */
    private var type: String = ""
    private var mainAdapter: MainAdapter? = null
    private var listTitle: ArrayList<String> = ArrayList()
    private var listFragment: ArrayList<Fragment> = ArrayList()

    override fun initData() {
        ARouter.getInstance().inject(this)
        initPageTitle()
        initFragment()
        setTabAdapter()
        changeCompleteTab()
    }

    private fun changeCompleteTab() {
        if (hasComplete) {
            // Index 3 is the fourth and last of the four tabs.
            findViewById<NoScrollViewPager>(R.id.homeViewPager).currentItem = 3
        }
    }

    private fun initPageTitle() {
        findViewById<TextView>(R.id.tv_center_text).text = resources.getString(R.string.my_order)
        // Clearing first keeps a repeated call from doubling the titles.
        if (listTitle.isNotEmpty()) {
            listTitle.clear()
        }
        listTitle.add("全部")
        listTitle.add("待支付")
        listTitle.add("待收货")
        listTitle.add("已完成")
    }

    private fun initFragment() {
        // The tab index sets the type passed to the fragment: 0 to an empty string, 1 to "0", 2 to
        // "2" and 3 to "3". A title past index 3 would keep the previous type, "3".
        listTitle.forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    type = ""
                }
                1 -> {
                    type = "0"
                }
                2 -> {
                    type = "2"
                }
                3 -> {
                    type = "3"
                }
            }
            listFragment.add(MyOrderFragment.newInstance("我的订单", type))
        }
    }

    private fun setTabAdapter() {
        findViewById<TabLayout>(R.id.homeTab).tabMode = TabLayout.MODE_FIXED
        if (mainAdapter == null) {
            // A limit equal to the tab count, 4 here, keeps every page alive once it is created.
            findViewById<NoScrollViewPager>(R.id.homeViewPager).offscreenPageLimit =
                listTitle.size
            mainAdapter = MainAdapter(supportFragmentManager, listFragment)
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter = mainAdapter
        } else {
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter?.notifyDataSetChanged()
        }
        // setupWithViewPager rebuilds the tabs from the pager, so custom views must be attached
        // after it. The !! assumes the pager has a page for every title.
        findViewById<TabLayout>(R.id.homeTab).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.homeViewPager))
        listTitle.forEachIndexed { index, _ ->
            findViewById<TabLayout>(R.id.homeTab).getTabAt(index)!!.customView =
                getTabView(index)

        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TabLayout>(R.id.homeTab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab!!.position
                findViewById<NoScrollViewPager>(R.id.homeViewPager).currentItem = position
                upTextView(tab, true)

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                upTextView(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

    }

    private fun getTabView(position: Int): View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.tab_artist_item, null)
        val tv_tab_title: TextView = tabView.findViewById(R.id.tab_title)
        tv_tab_title.text = listTitle[position]
        // The first tab gets the selected colour up front, unless hasComplete is about to select
        // the last one instead.
        if (!hasComplete && position == 0) {
            tv_tab_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tv_tab_title.setTextColor(resources.getColor(R.color.color_1D202B))
            tv_tab_title.paint?.setFakeBoldText(false)
        }

        return tabView
    }

    private fun upTextView(tab: TabLayout.Tab?, isSelect: Boolean) {
        // Selected and unselected styles differ only in colour; both are 14dp and never bold.
        val textView = tab?.customView?.findViewById<TextView>(R.id.tab_title)
        if (isSelect) {
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView?.setTextColor(resources.getColor(R.color.color_1D202B))
            textView?.paint?.setFakeBoldText(false)
        } else {
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView?.setTextColor(resources.getColor(R.color.color_9B9B9B))
            textView?.paint?.setFakeBoldText(false)


        }
    }

    override fun onClick(v: View?) {
        // Returns early when isDoubleClick reports a repeated tap.
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_order

    override fun getViewModel(): MyOrderModel = MyOrderModel()


}
