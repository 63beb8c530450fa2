/*
 * Builds the home tab: a title bar with a search button, a banner carousel, two advertising
 * images, and a ViewPager with two tabs. initData first sets up the title bar and tabs, then
 * starts two request chains. The first chain is strict: the my-set result triggers the banner
 * request, and the banner result triggers the update check. The advertising request runs on its
 * own. Every getViewModel call creates a new HomeModel, so each request and its LiveData observer
 * belong to a separate model instance tied to this fragment's lifecycle.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.HomeModel
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.view.UpdateDialog
import com.zentemex.chain.ui.view.XCollapsingToolbarLayout
import com.zentemex.chain.widget.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belrerel.framework.router.AdDistributionRouter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.getVersionCode
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.BannerBean
import com.belrerel.retrofit.entity.MySetBean
import com.belrerel.retrofit.entity.UpdateBean
import com.belrerel.retrofit.entity.UserInfo
import com.google.android.material.tabs.TabLayout
import com.stx.xhb.androidx.XBanner
import kotlinx.android.synthetic.main.fragment_home.*

class HomePageFragment : BaseFragment<HomeModel>(), View.OnClickListener,
    XCollapsingToolbarLayout.OnScrimsListener {
    //标题
    private val listTitle = arrayListOf<String>()
    private var currentTab = 0
    private val listFragment = arrayListOf<Fragment>()
    private var famousFragment: FamousFragment? = null  //名家推荐
    private var collectionFragment: CollectionFragment? = null  //藏品推荐
    private var mainAdapter: MainAdapter? = null
    private var mySetBean: MySetBean? = null
    // Set once a dialog has been shown, so repeated update results cannot open a second dialog for
    // this fragment instance.
    private var isShowUpdate: Boolean = false   //是否显示更新弹窗

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun lazyLoadData() {

    }

    companion object {
        /**
         * Stores the title in the arguments bundle under the key "title", so it survives the
         * fragment being recreated.
         */
        fun newInstance(title: String): HomePageFragment {
            val args = Bundle()
            args.putString("title", title)
            val fragment = HomePageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getViewModel(): HomeModel {
        return HomeModel()
    }

    override fun initListener() {
        iv_right_icon.setOnClickListener(this)
        xCollapsingToolBar.setOnScrimsListener(this)
        // Puts the toolbar into its scrim-shown state from the start; onScrimsStateChange reacts
        // to nothing.
        xCollapsingToolBar.setScrimsShown(true)
        homeTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab is force-unwrapped, so a null tab throws here; the ViewPager follows the
                // selected position, which keeps pager and tabs in step.
                val tabSelect = tab!!.position
                currentTab = tabSelect
                homeViewPager.currentItem = tabSelect
                upTextView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                upTextView(tab, false)
            }
        })

    }

    private fun upTextView(tab: TabLayout.Tab?, isSelect: Boolean) {
        // Finds the title inside the custom view that getTabView attaches; a tab with no custom
        // view leaves textView null, and nothing changes.
        val textView = tab?.customView?.findViewById<TextView>(R.id.tab_title)
        if (isSelect) {
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }

    override fun initData() {
        // Order matters here: initPageTitle must run before setTabAdapter, which reads listTitle,
        // and initFragment must run before it too, because the adapter takes listFragment.
        initTitleBar()
        getMySetData()
        initPageTitle()
        initFragment()
        setTabAdapter()
        getAdvertise("2")
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {

    }

    override fun onClick(v: View?) {
        // isDoubleClick lets a quick second tap return early, so the search screen is not opened
        // twice.
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_right_icon -> {
                ARouter.getInstance().build("/ui/SearchActivity").navigation()
            }
        }
    }

    private fun getMySetData() {
        getViewModel().let { model ->
            model.mySetModel()
            // This is the head of the chain: whatever the code, each emission calls getMainBanner
            // and closes the loading dialog, so a failed my-set request still loads the banner.
            model.getMySetRes.observe(this) {
                when (it.code) {
                    "111111" -> {
                        mySetBean = it.data
                        // The double-bang throws if data or isAuth is null, even when the response
                        // carries the success code.
                        UserInfo.instance.setVerifyStatus(mySetBean?.isAuth!!)
                    }

                    "000000" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                }
                // Passes "1" as the banner type; getAdvertise uses "2" on its own model instance.
                getMainBanner("1")
                closeLoadingDialog()
            }
        }
    }

    private fun getMainBanner(type: String) {
        getViewModel().let { model ->
            model.homeModel(type)
            model.toGetMainBanner()
            model.getBannerRes.observe(this) {
                if (it != null) {
                    when (it.code) {
                        "111111" -> {
                            setBanner(it.data)
                        }

                        "000000" -> {
                            ToastUtils.showShortToast(it.msg ?: "数据获取失败")
                        }
                    }
                }
                // Runs after every banner emission, including a null result or an error, so the
                // update check always follows the banner step.
                getCheckUpdate()
            }
        }
    }

    private fun getCheckUpdate() {
        getViewModel().let { model ->
            model.toGetUpdateVersion()
            model.getUpdateVersion.observe(this) {
                when (it.code) {
                    "111111" -> checkUpdateVersion(it.data)
                    "000000" -> {

                    }
                }
            }
        }
    }

    private fun checkUpdateVersion(versionBean: UpdateBean?) {
        if (versionBean == null) {
            return
        }
        // Shows the dialog only when three things hold: the server version code differs from the
        // installed one, status is true, and no dialog has been shown yet. For example, if the
        // server reports 12, the installed code is 11 and status is true, the dialog opens once.
        if (versionBean.versionCode != getVersionCode() && versionBean.status && !isShowUpdate) {
            isShowUpdate = true
            UpdateDialog.Builder(mContext)
                .setForceUpdate(versionBean.isForceUpdate)
                .setUpdateLog(versionBean.content)
                .setDownloadUrl(versionBean.url)
                .show()
        }

    }

    private fun getAdvertise(type: String) {
        getViewModel().let { model ->
            model.homeModel(type)
            model.toGetAdvertise()
            // A null result is ignored, and a code other than the two listed changes nothing.
            model.getAdvertiseRes.observe(this) {
                if (it != null) {
                    when (it.code) {
                        "111111" -> {
                            setAdvertise(it.data)
                        }

                        "000000" -> {
                            ToastUtils.showShortToast(it.msg ?: "数据获取失败")
                        }
                    }
                }
            }
        }
    }

    private fun setAdvertise(data: List<BannerBean>?) {
        // A null or empty list leaves both ad images and their click handlers as they were.
        if (data.isNullOrEmpty()) {
            return
        }
        var beanOne: BannerBean? = null
        var beanTwo: BannerBean? = null
        // Only sizes 1 and 2 fill the beans. Any other size, for example 3, leaves both null, so
        // both images load a null model and both clicks route with null url and name.
        when (data.size) {
            1 -> {
                beanOne = data[0]
            }

            2 -> {
                beanOne = data[0]
                beanTwo = data[1]
            }
        }
        val options = RequestOptions.bitmapTransform(RoundedCorners(4))
            .centerInside()
            .placeholder(R.drawable.bg_9b9b9b_4)
            .error(R.drawable.bg_9b9b9b_4)
            .transform(GlideRoundTransform(mContext, 4))

        // The images use the shared options with a 4px corner radius; the banner uses 10px.
        Glide.with(mContext!!).load(beanOne?.image).apply(options).into(iv_advertising_one)
        Glide.with(mContext!!).load(beanTwo?.image).apply(options).into(iv_advertising_two)
        iv_advertising_one.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AdDistributionRouter.instance.adRouterDistribution(beanOne?.url, beanOne?.name)
            }

        })
        iv_advertising_two.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AdDistributionRouter.instance.adRouterDistribution(beanTwo?.url, beanTwo?.name)
            }

        })
    }

    // Only null is rejected; an empty list is still passed to the banner.
    private fun setBanner(bannerList: List<BannerBean>?) {
        if (bannerList == null) {
            return
        }
        banner.setBannerData(bannerList)
        banner.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, item: Any?, view: View?, position: Int) {
                // The cast assumes the banner holds only BannerBean items from setBannerData, and
                // that each page view is an ImageView.
                val bannerBean = item as BannerBean
                val options = RequestOptions.bitmapTransform(RoundedCorners(10))
                    .centerInside()
                    .placeholder(R.drawable.bg_9b9b9b_4)
                    .error(R.drawable.bg_9b9b9b_4)
                    .transform(GlideRoundTransform(mContext, 10))


                Glide.with(mContext!!).load(bannerBean.image).apply(options)
                    .into(view as ImageView)
            }
        })
        banner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, item: Any?, view: View?, position: Int) {
                val bannerBean = item as BannerBean
                // Items with an empty url are not clickable, unlike the ad images, which route
                // without checking.
                if (bannerBean.url.isNotEmpty()) {
                    AdDistributionRouter.instance
                        .adRouterDistribution(bannerBean.url, bannerBean.name)
                }
            }
        })
    }

    private fun initFragment() {
        // The fragments are added in the same order as the titles in initPageTitle, so each tab
        // opens the matching page.
        val famousFragment = FamousFragment.newInstance("名家推荐")
        this.famousFragment = famousFragment
        famousFragment?.let { listFragment.add(it) }

        val collectionFragment = CollectionFragment.newInstance("藏品推荐")
        this.collectionFragment = collectionFragment
        collectionFragment?.let { listFragment.add(it) }
    }

    private fun setTabAdapter() {
        homeTab.tabMode = TabLayout.MODE_FIXED
        // With two titles the limit is 2, so both pages stay alive when switching tabs.
        homeViewPager.offscreenPageLimit = listTitle.size
        mainAdapter = MainAdapter(childFragmentManager, listFragment)
        homeViewPager.adapter = mainAdapter
        // setupWithViewPager rebuilds the tabs from the adapter; custom views are therefore
        // attached afterwards, and getTabAt must find a tab for every title or the double-bang
        // throws.
        homeTab.setupWithViewPager(homeViewPager)
        for (i: Int in listTitle.indices) {
            val tabAt = homeTab.getTabAt(i)!!
            tabAt.customView = getTabView(i)
        }
    }

    private fun initPageTitle() {
        // Clearing first keeps the list at exactly two titles if initData runs again.
        if (listTitle.isNotEmpty()) {
            listTitle.clear()
        }
        listTitle.add("名家推荐")
        listTitle.add("藏品推荐")
    }

    private fun initTitleBar() {
        iv_left_back.visibility = View.GONE
        iv_right_icon.visibility = View.VISIBLE
        iv_right_icon.setImageResource(R.drawable.iv_search_icon)
        tv_center_text.text = resources.getString(R.string.bo_bao_chain)
    }

    private fun getTabView(position: Int): View {
        // Inflating with a null parent means the root layout params in tab_home_item are not
        // applied by any container.
        val tabView = LayoutInflater.from(mActivity).inflate(R.layout.tab_home_item, null)
        val mTitle = tabView.findViewById<TextView>(R.id.tab_title)
        mTitle.text = listTitle[position]
        // Only the first tab gets its size here; the others keep the size set in the layout until
        // upTextView changes them.
        if (position == 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        return tabView
    }
}
