/*
 * Shows an artist's details. ARouter injects the name and userId extras, then a view model fetches
 * the artist. Each response fills the header and builds two tabs, an introduction fragment and a
 * certified works fragment, in this order: initPageTitle, then initFragment, then setTabAdapter,
 * because the tab views read listTitle and bean. Tab selection moves the pager to the same
 * position, and the back icon finishes the activity.
 */
package com.zentemex.chain.ui.activity

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.ArtistModel
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.fragment.ArtistIntroduceFragment
import com.zentemex.chain.ui.fragment.CertifiedWorksFragment
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.ArtistDetailsBean
import com.google.android.material.tabs.TabLayout
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 艺术家详情
 */
class ArtistDetailsActivity : BaseActivity<ArtistModel>() {

    @JvmField
    var name: String? = ""

    /**
     * Set from the intent extra "id"; when the extra is absent it stays null, and the request then
     * uses an empty id.
     */
    @JvmField
    var userId: String? = ""


    /**
     * Set only when a response carries code "111111"; otherwise it stays null, so the header is
     * left unfilled.
     */
    private var bean: ArtistDetailsBean? = null
    private val listTitle = ArrayList<String>()
    private val listFragment = ArrayList<Fragment>()
    private var mainAdapter: MainAdapter? = null

    override fun getViewModel(): ArtistModel {
        return ArtistModel()
    }

    override fun initData() {
        // Must run before getArtistDetails, because the request reads userId.
        ARouter.getInstance().inject(this)
        //请求网络接口，获取详情
        getArtistDetails()
    }

    /**
     * 请求网络接口，获取详情
     */

    private fun getArtistDetails() {
        // getViewModel builds a new ArtistModel on each call, so this one instance carries both
        // the request and the LiveData observed below.
        val viewModel = getViewModel()
        viewModel.artistModel(userId ?: "")
        viewModel.toGetArtistDetails()
        // Every emission, whatever its code, rebuilds the tabs and closes the loading dialog.
        // Codes other than the two listed leave bean unchanged and show no toast.
        viewModel.getArtistDetailsRes.observe(this, object : Observer<ApiResponse<ArtistDetailsBean>> {
            override fun onChanged(response: ApiResponse<ArtistDetailsBean>) {
                when (response.code) {
                    "111111" -> {
                        bean = response.data
                    }
                    "000000" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                }
                initTopLayout()
                closeLoadingDialog()
            }
        })
    }

    /**
     * 设置头部信息
     */
    private fun initTopLayout() {
        bean?.let { entity ->
            findViewById<TextView>(R.id.tv_artist_name).text = entity.name
            findViewById<TextView>(R.id.tv_artist_introduce).text = entity.introduce
            findViewById<TextView>(R.id.tv_attention_sum).text =
                entity.followCount.toString()
            findViewById<TextView>(R.id.tv_works_sum).text =  entity.productCount
            Glide.with(this@ArtistDetailsActivity)
                .load(entity.avatar)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.iv_avatar_icon)
                .placeholder(R.drawable.iv_avatar_icon)
                .transform(CircleCrop())
                .into(findViewById<CircleImageView>(R.id.iv_avatar_icon))
        }
        // Runs even when bean is null, so the tabs still appear, titled with the injected name.
        initPageTitle()
        initFragment()
        setTabAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_artist_details
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TabLayout>(R.id.homeTab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {

            override fun onTabUnselected(tab: TabLayout.Tab) {
                upTextView(tab, false, tab.position)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<NoScrollViewPager>(R.id.homeViewPager).currentItem =
                    tab.position
                upTextView(tab, true, tab.position)
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
        })
    }

    private fun initPageTitle() {
        findViewById<TextView>(R.id.tv_center_text).text =  name
        if (listTitle.isNotEmpty()) {
            listTitle.clear()
        }
        listTitle.add("艺术家简介")
        listTitle.add("认证作品")
    }

    private fun initFragment() {
        listFragment.add(ArtistIntroduceFragment.newInstance("艺术家简介", bean))
        // The works fragment takes the artist id from the response if present, else userId, else
        // an empty string; for example, with bean null and userId "42" it gets "42".
        listFragment.add(CertifiedWorksFragment.newInstance("认证作品", bean?.id?.toString() ?: userId ?: ""))
    }

    /**
     * 设置Tab自定义适配器
     */
    private fun setTabAdapter() {
        findViewById<TabLayout>(R.id.homeTab).tabMode = TabLayout.MODE_FIXED
        // The adapter is created once; later calls only tell the existing adapter that
        // listFragment changed. An offscreen limit equal to the title count (2) keeps both pages
        // alive.
        if (mainAdapter == null) {
            findViewById<NoScrollViewPager>(R.id.homeViewPager).offscreenPageLimit =
                listTitle.size
            mainAdapter = MainAdapter(supportFragmentManager, listFragment)
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter = mainAdapter
        } else {
            findViewById<NoScrollViewPager>(R.id.homeViewPager).adapter?.notifyDataSetChanged()
        }
        // setupWithViewPager rebuilds the tabs from the adapter, so custom views must be set after
        // it. The !! throws if the pager yields fewer tabs than listTitle has entries.
        findViewById<TabLayout>(R.id.homeTab).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.homeViewPager))
        listTitle.forEachIndexed { index, s ->
            findViewById<TabLayout>(R.id.homeTab).getTabAt(index)!!.customView =
                getTabView(index)
        }
    }

    /**
     * @return tab item view
     */
    private fun getTabView(position: Int): View {
        val view: View = LayoutInflater.from(this).inflate(R.layout.tab_home_item, null)
        val tvContent: TextView = view.findViewById(R.id.tab_title)
        tvContent.text = listTitle[position]
        // Position 0 gets a fixed 16dp label. Position 1 appends bean's productCount to
        // verify_works, which appends "null" when bean is null.
        if (position == 0) {
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            tvContent.text = "艺术家简介"
        }
        if (position == 1) {
            tvContent.text = resources.getString(R.string.verify_works) + bean?.productCount
        }
        return view
    }


    //这个upTextView用于修改Tab被选中或者没选中时的样式
    private fun upTextView(tab: TabLayout.Tab?, isSelect: Boolean, position: Int) {
        // Finds the title inside the custom view from getTabView; the safe calls skip tabs that
        // have none.
        val tvSelect =
            tab?.customView?.findViewById<TextView>(R.id.tab_title)
        if (isSelect) {
            tvSelect?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        } else {
            tvSelect?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        }
    }

    override fun onClick(v: View?) {
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_left_back -> {
              finish()
            }
        }
    }
}
