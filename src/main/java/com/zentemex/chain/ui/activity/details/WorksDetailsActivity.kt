/*
 * Shows one work's details as four tabs over a NoScrollViewPager, with a WorksPriceFragment built
 * from the product name and id for each page. initData runs setup in a fixed order: ARouter
 * injection, a fallback to workBean for the id and name, the title list, one fragment per title,
 * then the adapter and custom tab views. The tab listener keeps the pager position, the tab text
 * style and the fragment's changePageTab in step with the selected tab. TypeEvent posts of type 5
 * or 6 show payment toasts while the activity is registered, from initData until onDestroy.
 */
package com.zentemex.chain.ui.activity.details

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.WorksDetailsModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.fragment.details.WorksPriceFragment
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.CollectionList
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 作品详情页
 */
class WorksDetailsActivity : BaseActivity<WorksDetailsModel>() {

    /**
     * fragment适配器
     */
    private var mainAdapter: MainAdapter? = null

    /**
     * 作品价格fragment
     */
    private var worksPriceFragment: WorksPriceFragment? = null

    /**
     * 上一页传递过来的作品参数
     */
    @JvmField
    var workBean: CollectionList? = null

    /**
     * 商品id
     */
    @JvmField
    var productId: String? = ""

    /**
     * Shown as the page title and passed to every fragment; it is null when injection finds no
     * NAME extra and no workBean supplies one.
     */
    @JvmField
    var productName: String? = ""



    /**
     * 页面标题集合
     */
    private var listTitle: ArrayList<String> = ArrayList()

    /**
     * 页面内容集合
     */
    private var listFragment: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_works_details
    }

    /**
     * Returns a new WorksDetailsModel on every call, so paySuccessResult gets its own instance.
     */
    override fun getViewModel(): WorksDetailsModel {
        return WorksDetailsModel()
    }

    override fun initData() {
        // Injection must run first because initWorkData, the title and the fragments all read the
        // injected fields.
        ARouter.getInstance().inject(this)
        // Paired with unregister in onDestroy; until then paySuccessEvent receives TypeEvent posts
        // on the main thread.
        EventBus.getDefault().register(this)
        initWorkData()
        initPageTitle()
        initFragment()
        setTabAdapter()
    }

    /**
     * 获取商品ID
     */
    private fun initWorkData(){
        // If either extra is missing and a workBean was passed, both values are taken from it. This
        // keeps id and name from the same source.
        if(workBean != null && (productId.isNullOrEmpty() || productName.isNullOrEmpty())){
            // Converts the id to text, so for example a numeric id 42 becomes "42".
            productId = workBean?.id.toString()
            productName = workBean?.name
        }
    }

    private fun initPageTitle() {
        val tvCentral = findViewById<TextView>(R.id.tv_center_text)
        // Set after initWorkData, so a name taken from workBean is the one shown.
        tvCentral.text = productName

        // Clearing first keeps exactly four titles if this runs again.
        if (listTitle.isNotEmpty())
            listTitle.clear()
        listTitle.add("作品价格")
        listTitle.add("作品信息")
        listTitle.add("版权信息")
        listTitle.add("购买须知")
    }

    private fun initFragment() {
        // Creates one WorksPriceFragment per title, all with the same name and id, so a fragment's
        // index in listFragment matches its tab index, which onTabSelected relies on.
        for (item in listTitle) {
            worksPriceFragment = WorksPriceFragment.newInstance(productName,productId)
            if (worksPriceFragment != null) {
                listFragment.add(worksPriceFragment!!)
            }
        }
    }

    override fun initListener() {
        // The back arrow sends its clicks to this activity's onClick.
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)

        findViewById<TabLayout>(R.id.homeTab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                /**
                 * TAB标签取消选中
                 * @param tab 取消选中的TAB
                 */
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Reverts the tab title to the 12dp style; the selected tab uses 14dp.
                    upTextView(tab, false)
                }

                /**
                 * TAB标签选中
                 * @param tab 选中的TAB
                 */
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val position = tab.position
                    findViewById<NoScrollViewPager>(R.id.homeViewPager).currentItem =
                        position
                    // After the pager moves to the tab's index, the title gets the selected style,
                    // and the fragment at that index is cast to WorksPriceFragment, which holds
                    // because initFragment adds only those.
                    upTextView(tab, true)
                    (listFragment.get(position) as WorksPriceFragment).changePageTab(position)
                }

                /**
                 * TAB标签重复选中
                 * @param tab 重复选中的TAB
                 */
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccessEvent(event: TypeEvent){
        // Type 5 shows a payment-success toast and type 6 a payment-failure toast; any other type
        // is ignored.
        when (event.type) {
            5 -> {
                ToastUtils.customToast("支付成功")
            }
            6 -> {
                ToastUtils.customToast("支付失败")
            }
        }
    }


    /**
     * Opens the loading dialog, asks the model for the payment result of orderId and observes
     * getPayResultRes for this activity's lifecycle: code 000000 shows the message and 111111
     * finishes the activity.
     */
    private fun paySuccessResult(orderId: String) {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.payResultModel(orderId)
        viewModel.toGetPayResult()
        viewModel.getPayResultRes.observe(
            this,
            object : Observer<ApiResponse<Boolean>> {
                override fun onChanged(t: ApiResponse<Boolean>) {
                    when (t.code) {
                        "000000" -> {
                            // A null msg shows an empty toast.
                            ToastUtils.customToast(t.msg ?: "")
                        }
                        "111111" -> {
                            finish()
                        }
                    }
                    // Runs for every response code, including codes not matched above, so the
                    // loading dialog always closes once a response arrives.
                    closeLoadingDialog()
                }
            })
    }

    /**
     * 设置viewPager
     */
    private fun setTabAdapter() {
        // Fixed mode shows all four tabs at once, sharing the bar's width.
        findViewById<TabLayout>(R.id.homeTab).tabMode = TabLayout.MODE_FIXED
        // The first call creates the adapter over listFragment; later calls only notify the
        // existing adapter that the list changed.
        if (mainAdapter == null) {
            // A limit equal to the title count keeps all four pages alive, so switching tabs does
            // not recreate their fragments.
            findViewById<NoScrollViewPager>(R.id.homeViewPager).offscreenPageLimit = listTitle.size

            mainAdapter = MainAdapter(
                supportFragmentManager,
                listFragment
            )
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter = mainAdapter
        } else {
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter?.notifyDataSetChanged()
        }
        //TabLayout加载ViewPager
        findViewById<TabLayout>(R.id.homeTab)
            .setupWithViewPager(findViewById<NoScrollViewPager>(R.id.homeViewPager))
        //TabLayout指示器添加文本
        for ((index, item) in listTitle.withIndex()) {
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are set
            // afterwards; the non-null assertion expects one tab per title.
            findViewById<TabLayout>(R.id.homeTab).getTabAt(index)!!
                .setCustomView(getTabView(index))
        }
    }

    /**
     * 获取自定义的tab
     * @param position 索引位置
     * @return 自定义的tab
     */
    private fun getTabView(position: Int): View {
        val view =
            LayoutInflater.from(this).inflate(R.layout.tab_artist_item, null)
        val tvTitle = view.findViewById<TextView>(R.id.tab_title)
        tvTitle.text = listTitle[position]
        // Only the first tab gets explicit styling here, the same as upTextView's selected style,
        // because tab 0 is the selected tab at start.
        if (position == 0) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tvTitle.setTextColor(resources.getColor(R.color.color_9B9B9B))
            tvTitle.paint?.isFakeBoldText = false
        }
        return view
    }

    /**
     * 更新文本状态
     * @param tab 需要更新的TAB
     * @param check 是否选中
     */
    private fun upTextView(tab: TabLayout.Tab?, check: Boolean) {
        // With a null tab or no tab_title view, every step below is skipped.
        val title = tab?.customView?.findViewById<TextView>(R.id.tab_title)
        // Selected titles use 14dp and unselected titles 12dp; the colour and the non-bold text
        // are the same in both branches.
        if (check) {
            title?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            title?.setTextColor(resources.getColor(R.color.color_9B9B9B))
            title?.paint?.isFakeBoldText = false
        } else {
            title?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            title?.setTextColor(resources.getColor(R.color.color_9B9B9B))
            title?.paint?.isFakeBoldText = false
        }
    }

    override fun onClick(v: View?) {
        // A click that isDoubleClick treats as a repeat is dropped.
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initData, so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }
}
