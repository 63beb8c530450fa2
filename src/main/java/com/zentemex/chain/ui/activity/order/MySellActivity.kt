/*
 * Hosts three tabs over a NoScrollViewPager, with each page a MySellFragment for its own type.
 * initData builds the titles, then one fragment per title, then the adapter and tab views. That
 * order matters, since each step reads the list the previous step filled. Tab clicks move the
 * pager and recolour the old and new tab titles, and the first tab is coloured as selected when
 * its view is made.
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
import com.zentemex.chain.model.MySellModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.fragment.order.MySellFragment
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.belrerel.framework.utils.isDoubleClick
import com.google.android.material.tabs.TabLayout

class MySellActivity : BaseActivity<MySellModel>() {
    private var mainAdapter: MainAdapter? = null
    private var listTitle: ArrayList<String> = ArrayList()
    private var listFragment: ArrayList<Fragment> = ArrayList()
    /**
     * Scratch value reused across the loop in initFragment.
     */
    private var type: String = ""

    override fun initData() {
        ARouter.getInstance().inject(this)
        initPageTitle()
        initFragment()
        setTabAdapter()
    }

    private fun setTabAdapter() {
        findViewById<TabLayout>(R.id.homeTab).tabMode = TabLayout.MODE_FIXED
        if (mainAdapter == null) {
            // Equal to the tab count, so all three pages stay alive once created.
            findViewById<NoScrollViewPager>(R.id.homeViewPager).offscreenPageLimit =
                listTitle.size
            mainAdapter = MainAdapter(supportFragmentManager, listFragment)
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter = mainAdapter
        } else {
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter?.notifyDataSetChanged()
        }
        // Tabs are rebuilt from the pager here, so the custom views below must come after; the !!
        // assumes a page exists for every title.
        findViewById<TabLayout>(R.id.homeTab).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.homeViewPager))
        listTitle.forEachIndexed { index, _ ->
            findViewById<TabLayout>(R.id.homeTab).getTabAt(index)!!.customView =
                getTabView(index)

        }
    }

    private fun initFragment() {
        // Here the type is the tab index as a string: 0 to "0", 1 to "1" and 2 to "2". A fourth
        // title would keep "2".
        listTitle.forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    type = "0"
                }
                1 -> {
                    type = "1"
                }
                2 -> {
                    type = "2"
                }
            }
            listFragment.add(MySellFragment.newInstance("我的售卖", type))
        }
    }

    private fun initPageTitle() {
        findViewById<TextView>(R.id.tv_center_text).text = resources.getString(R.string.mine_sell)
        // Clearing first keeps a repeated call from doubling the titles.
        if (listTitle.isNotEmpty()) {
            listTitle.clear()
        }
        listTitle.add("上架中")
        listTitle.add("未上架")
        listTitle.add("已出售")
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TabLayout>(R.id.homeTab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The !! assumes the listener is never handed a null tab.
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
        // No flag here can start the screen on another tab, so the first tab always gets the
        // selected colour.
        if (position == 0) {
            tv_tab_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tv_tab_title.setTextColor(resources.getColor(R.color.color_1D202B))
            tv_tab_title.paint?.setFakeBoldText(false)
        }
        return tabView
    }

    private fun upTextView(tab: TabLayout.Tab?, isSelect: Boolean) {
        // Only the colour changes between states; the size stays 14dp and the text is never bold.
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

    override fun getLayoutId(): Int = R.layout.activity_my_sell

    override fun getViewModel(): MySellModel = MySellModel()


}
