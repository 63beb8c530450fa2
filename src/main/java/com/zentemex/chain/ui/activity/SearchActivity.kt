/*
 * Runs a search screen with a tabbed pager of two result pages and a panel of past searches. The
 * enter key, the search icon and a tapped history row all go through prepareSearch, which shows
 * the tabs, hides the history panel, calls startSearch and saves the term. startSearch opens a
 * loading dialog and later posts a TypeEvent keyed by the current tab, and searchKeyEvent closes
 * the dialog when a type 15 event comes back. History is read from HistoryRecord as
 * comma-separated text into recordList, which the adapter shows and which the clear and delete
 * paths write back to storage.
 */
package com.zentemex.chain.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.common.hideSoftInput
import com.zentemex.chain.model.SearchModel
import com.zentemex.chain.ui.adapter.HistoryRecordAdapter
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.fragment.search.AuthorFragment
import com.zentemex.chain.ui.fragment.search.CommodityFragment
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.belrerel.framework.action.HistoryRecordAction
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.HistoryRecord
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseActivity<SearchModel>(), HistoryRecordAction {

    private var mainAdapter: MainAdapter? = null
    private val listTitle = ArrayList<String>()
    private var commodityFragment: CommodityFragment? = null
    private var authorFragment: AuthorFragment? = null
    private val listFragment = ArrayList<Fragment>()
    /**
     * Position of the selected tab: 0 is the commodity page and 1 the author page, matching the
     * order fragments are added in initFragment.
     */
    private var changePage = 0
    private var searchContent = ""
    /**
     * Wait before the search event is posted; it stays 800 until the first tab selection sets it
     * to 500.
     */
    private var delayTime: Long = 800
    /**
     * Key put on the posted TypeEvent: changePage sets 14 for tab 0 and 13 for tab 1.
     */
    private var SEARCH_KEY = 14
    private val recordList = ArrayList<String>()
    /**
     * Raw comma-separated history text as last read from storage.
     */
    private var historyRecord = ""
    private var historyRecordAdapter: HistoryRecordAdapter? = null
    /**
     * Passed to the history adapter; true when the list has fewer than 10 items, or after the user
     * expands a longer list in clearHistoryRecord.
     */
    private var flag = false
    /**
     * Built with the activity, so delayed runnables posted here run on the thread that created the
     * activity.
     */
    private val handler = Handler()

    override fun getViewModel(): SearchModel {
        return SearchModel()
    }

    override fun initData() {
        ARouter.getInstance().inject(this)
        // Needed so searchKeyEvent receives the finish event; onDestroy unregisters.
        EventBus.getDefault().register(this)
        initPageTitle()
        setPageTitle()
        // listTitle and listFragment must both be filled before setTabAdapter, which sizes the
        // pager and builds one tab view per title.
        initFragment()
        setTabAdapter()
        initHistoryRecord()
    }

    private fun initHistoryRecord() {
        // Reloaded from storage on each call, so it also runs again whenever the search field is
        // cleared.
        historyRecord = HistoryRecord.instance.getHistory().toString()
        if (historyRecord.isNotEmpty()) {
            // Splitting "a,,b" gives "a", "" and "b"; the loop below keeps only "a" and "b".
            val recordArray: List<String> = historyRecord.split(",").toTypedArray().asList()
            // Clearing first stops repeated loads from appending duplicates.
            if (recordList.isNotEmpty()) {
                recordList.clear()
            }
            for (item: String in recordArray) {
                if (item != "") {
                    recordList.add(item)
                }
            }
            initHistoryData()
        } else {
            // With no stored text, the whole history panel is hidden and recordList keeps whatever
            // it already held.
            findViewById<View>(R.id.history_record).visibility = GONE
        }
    }

    private fun initHistoryData() {
        if (recordList.size > 0) {
            findViewById<TextView>(R.id.tv_clear_record).visibility = VISIBLE
            // Sets the label before the adapter is built, using the same 10-item threshold as
            // setHistoryAdapter.
            hasExpendHistoryRecord(recordList)
            setHistoryAdapter()
        } else {
            findViewById<TextView>(R.id.tv_clear_record).visibility = GONE
        }
    }

    private fun setHistoryAdapter() {
        // With 12 items flag is false; with 9 it is true. The adapter gets this value at
        // construction.
        flag = recordList.size < 10
        // A new layout manager and adapter are created on every call, replacing the old adapter
        // and its listener.
        findViewById<RecyclerView>(R.id.rv_history_record).layoutManager = LinearLayoutManager(this)
        historyRecordAdapter = HistoryRecordAdapter(this, recordList, flag)
        findViewById<RecyclerView>(R.id.rv_history_record).adapter = historyRecordAdapter
        historyRecordAdapter?.setHistoryRecordListener(this)
        findViewById<NestedScrollView>(R.id.nested_scroll_view).isNestedScrollingEnabled = false
    }

    /**
     * Fewer than 10 items get the first label and 10 or more get the second; clearHistoryRecord
     * swaps to the first label once the list is expanded.
     */
    private fun hasExpendHistoryRecord(list: ArrayList<String>) {
        if (list.size < 10) {
            findViewById<TextView>(R.id.tv_clear_record).text = "清除搜索记录历史"
        } else {
            findViewById<TextView>(R.id.tv_clear_record).text = "展开全部搜索历史"
        }
    }

    private fun setTabAdapter() {
        findViewById<TabLayout>(R.id.homeTab).tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.homeTab).isTabIndicatorFullWidth = true
        // Keeps both pages alive off screen, since listTitle holds two titles.
        findViewById<NoScrollViewPager>(R.id.homeViewPager).offscreenPageLimit = listTitle.size
        mainAdapter = MainAdapter(supportFragmentManager, listFragment)
        findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter = mainAdapter

        //设置关联viewpager
        findViewById<TabLayout>(R.id.homeTab).setupWithViewPager(findViewById(R.id.homeViewPager))
        //设置自定义标签视图
        var index = 0
        // Tab positions follow listTitle indices; getTabAt assumes the pager made one tab per
        // fragment, and listTitle and listFragment both hold two entries.
        for (entry in listTitle) {
            val tab = findViewById<TabLayout>(R.id.homeTab).getTabAt(index)

            tab!!.customView = getTabView(index)

            index++
        }
    }

    /**
     * Order sets page positions: commodity at 0 and author at 1, which changePage maps to keys 14
     * and 13.
     */
    private fun initFragment() {
        commodityFragment = CommodityFragment.newInstance("作品")
        commodityFragment?.let { listFragment.add(it) }
        authorFragment = AuthorFragment.newInstance("作者")
        authorFragment?.let { listFragment.add(it) }
    }

    private fun initPageTitle() {
        // The tab pager stays hidden until prepareSearch shows it.
        findViewById<View>(R.id.search_tab_layout).visibility = GONE
        // Shows the keyboard 500 ms after setup instead of at once.
        handler.postDelayed(object : Runnable {
            override fun run() {
                showSoftKeyboard(findViewById(R.id.et_search_content))
            }
        }, 500)
    }

    private fun showSoftKeyboard(editText: EditText) {
        // 输入框获取焦点
        if (editText.requestFocus()) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear_record).setOnClickListener(this)
        findViewById<EditText>(R.id.et_search_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so searchContent always mirrors the field even before a
                // search is started.
                searchContent = findViewById<EditText>(R.id.et_search_content).text.toString()
                findViewById<EditText>(R.id.et_search_content).setTextColor(
                    resources.getColor(
                        R.color.color_1D202B
                    )
                )
                // Clearing the field brings back the history panel and reloads it from storage.
                if (searchContent.isEmpty()) {
                    findViewById<View>(R.id.history_record).visibility = VISIBLE
                    initHistoryRecord()
                }
            }
        })

        findViewById<EditText>(R.id.et_search_content).setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event != null) {
                // Enter produces both a down and an up event; acting only on ACTION_UP starts one
                // search per press.
                if (event.action == KeyEvent.ACTION_UP) {
                    hideSoftInput(this)
                    searchContent = findViewById<EditText>(R.id.et_search_content).text.toString()
                    prepareSearch()
                }
            }
            // Returning false leaves the key event unconsumed, so the field still handles it.
            return@OnKeyListener false
        })

        findViewById<TabLayout>(R.id.homeTab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                changePage = tab!!.position
                findViewById<NoScrollViewPager>(R.id.homeViewPager).currentItem = tab.position
                // Re-runs the search for the newly selected page with the field's current text;
                // this path skips prepareSearch, so it has no empty-text check and saves no
                // history.
                changePage(changePage)
                upTextView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                upTextView(tab, false)
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }
        })
    }


    /**
     * Positions other than 0 and 1 keep the previous delay and key.
     */
    private fun changePage(changePage: Int) {
        if (changePage == 0) {
            delayTime = 500
            SEARCH_KEY = 14
        } else if (changePage == 1) {
            delayTime = 500
            SEARCH_KEY = 13
        }
        searchContent = findViewById<EditText>(R.id.et_search_content).text.toString()
        startSearch(searchContent)
    }

    /**
     * inputContent is fixed when the runnable is posted, but SEARCH_KEY is read when it runs;
     * switching tabs within the delay posts the newer key.
     */
    private fun startSearch(inputContent: String) {
        openLoadingDialog()
        handler.postDelayed(object : Runnable {
            override fun run() {
                EventBus.getDefault().post(TypeEvent(SEARCH_KEY, inputContent))
            }
        }, delayTime)
    }

    private fun upTextView(tab: TabLayout.Tab?, isSelect: Boolean) {
        val tabView: View? =
            tab?.customView
        val mTextView: TextView? =
            tabView?.findViewById(R.id.tab_title)
        // Both branches set 14 dp; a tab without a custom view is skipped through the null-safe
        // calls.
        if (isSelect) {
            mTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        } else {
            mTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    private fun getTabView(position: Int): View {
        // Inflated with no parent, then attached by TabLayout as the tab's custom view.
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.tab_artist_item, null)

        val tvTitle = view.findViewById<TextView>(R.id.tab_title)
        tvTitle.text = listTitle[position]

        if (position == 0) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
        return view
    }

    /**
     * Delivered on the main thread so the loading dialog can be closed directly; other event types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchKeyEvent(event: TypeEvent) {
        // 15: search finished
        if (event.type == 15) {
            closeLoadingDialog()
        }
    }

    override fun onClick(v: View?) {
        // Drops a click that isDoubleClick reports as too close to the previous one.
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_left_back -> {
                hideSoftInput(this)
                finish()
            }
            R.id.iv_search_icon -> {
                hideSoftInput(this)
                prepareSearch()
            }
            R.id.tv_clear_record -> {
                clearHistoryRecord()
            }
        }
    }

    /**
     * One view toggles between expand and clear. With 5 items a tap clears. With 12 items and flag
     * false, the first tap expands the list and sets flag; a second tap then clears.
     */
    private fun clearHistoryRecord() {
        if (recordList.size < 10) {
            clearRecord()
        } else if (recordList.size >= 10 && !flag) {
            flag = true
            findViewById<TextView>(R.id.tv_clear_record).text = "清除搜索记录历史"
            findViewById<TextView>(R.id.tv_clear_record).visibility = VISIBLE
            historyRecordAdapter?.setHasExpendHistoryRecord(flag)
            historyRecordAdapter?.notifyDataSetChanged()
        } else {
            clearRecord()
        }
    }

    /**
     * Empties both the in-memory list and stored history, then rebuilds the adapter with the empty
     * list, so flag becomes true.
     */
    private fun clearRecord() {
        findViewById<TextView>(R.id.tv_clear_record).visibility = GONE
        recordList.clear()
        HistoryRecord.instance.clear()
        setHistoryAdapter()
    }

    private fun prepareSearch() {
        // The tabs are shown and history hidden even when the text is empty and only the toast
        // appears.
        findViewById<View>(R.id.search_tab_layout).visibility = VISIBLE
        findViewById<View>(R.id.history_record).visibility = GONE
        if (searchContent.isEmpty()) {
            ToastUtils.customToast("请输入搜索内容")
        } else {
            startSearch(searchContent)
            // Only non-empty terms are saved, after the delayed search has been posted.
            HistoryRecord.instance.setHistory(searchContent)
        }
    }

    private fun setPageTitle() {
        // Clearing first keeps repeated calls from duplicating the two titles.
        if (listTitle.isNotEmpty()) {
            listTitle.clear()
        }
        listTitle.add("商品")
        listTitle.add("用户")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_layout
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Deleting "b" from a, b, c empties storage and then calls setHistory for "a" and then "c",
     * keeping storage in step with recordList.
     */
    override fun deleteHistoryRecord(item: String) {
        recordList.remove(item)
        // Recomputed so a list that falls below 10 items switches back to the clear label and
        // fully shown state.
        flag = recordList.size < 10
        hasExpendHistoryRecord(recordList)
        historyRecordAdapter?.setHasExpendHistoryRecord(flag)
        historyRecordAdapter?.notifyDataSetChanged()
        HistoryRecord.instance.clear()
        if (recordList.isNotEmpty()) {
            for (record in recordList) {
                HistoryRecord.instance.setHistory(record)
            }
        }
        if (recordList.size == 0) {
            findViewById<TextView>(R.id.tv_clear_record).visibility = GONE
        }
    }

    override fun onHistoryRecordItem(item: String) {
        searchContent = item
        // setText triggers onTextChanged, which sets searchContent again; as the text is
        // non-empty, history is not reloaded, and prepareSearch then hides it.
        findViewById<EditText>(R.id.et_search_content).setText(item)
        prepareSearch()
    }
}
