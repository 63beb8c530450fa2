/*
 * Hosts four tab fragments in a NoScrollViewPager driven by a RadioGroup. initData builds the
 * fragments in a fixed order (home, classification, artist, mine), binds them to the pager and
 * posts a TypeEvent. Radio button ids map to pager indices 0 to 3, matching the order of
 * mFragmentList. The add button opens a bottom dialog whose two entries navigate to other routes.
 * A new intent with "chain_page" 3 switches to the mine tab, and leaving the app takes two back
 * presses within 3 seconds.
 */
package com.zentemex.chain.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.NftApplication
import com.zentemex.chain.R
import com.zentemex.chain.model.MainModel
import com.zentemex.chain.ui.adapter.MainAdapter
import com.zentemex.chain.ui.fragment.ArtistPageFragment
import com.zentemex.chain.ui.fragment.ClassificationFragment
import com.zentemex.chain.ui.fragment.HomePageFragment
import com.zentemex.chain.ui.fragment.MinePageFragment
import com.zentemex.chain.ui.view.NoScrollViewPager
import com.zentemex.chain.utils.DialogUtils
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import org.greenrobot.eventbus.EventBus

@Route(path = "/ui/MainActivity")
class MainActivity : BaseActivity<MainModel>() {

    private var homePageFragment: HomePageFragment? = null
    private var classificationFragment: ClassificationFragment? = null
    private var artistFragment: ArtistPageFragment? = null
    private var minePageFragment: MinePageFragment? = null
    /**
     * The insertion order here defines the pager indices used by the radio listener and
     * onNewIntent.
     */
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * Holds the last "chain_page" extra, or -1 when the intent has none.
     */
    private var indexPage: Int = -1
    override fun getViewModel() = MainModel()

    override fun initData() {
        ARouter.getInstance().inject(this)
        initFragment()
        bindViewPager()
        finishPvPage()
    }

    private fun bindViewPager() {
        // Setting the limit to the fragment count (4) keeps every tab's page retained once the
        // pager has created it.
        findViewById<NoScrollViewPager>(R.id.mainViewPager).offscreenPageLimit =
            mFragmentList.size
        findViewById<NoScrollViewPager>(R.id.mainViewPager)?.adapter =
            MainAdapter(supportFragmentManager, mFragmentList)
        findViewById<RadioGroup>(R.id.rg_main_group).check(R.id.rb_home_page)
    }

    private fun initFragment() {
        homePageFragment = HomePageFragment.newInstance("首页")
        homePageFragment?.let {
            mFragmentList.add(it)
        }
        classificationFragment = ClassificationFragment.newInstance("分类")
        classificationFragment?.let {
            mFragmentList.add(it)
        }
        artistFragment = ArtistPageFragment.newInstance("艺术家")
        artistFragment?.let {
            mFragmentList.add(it)
        }
        minePageFragment = MinePageFragment.newInstance("我的")
        minePageFragment?.let {
            mFragmentList.add(it)
        }
    }


    override fun initListener() {
        findViewById<Button>(R.id.rb_add_button).setOnClickListener(this)
        // Each radio id jumps straight to its page without a scroll animation; the ids must stay
        // in step with the order of mFragmentList.
        findViewById<RadioGroup>(R.id.rg_main_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_home_page -> {
                    findViewById<NoScrollViewPager>(R.id.mainViewPager).setCurrentItem(0,
                        false)
                }
                R.id.rb_classification_page -> {
                    findViewById<NoScrollViewPager>(R.id.mainViewPager).setCurrentItem(1,
                        false)
                }

                R.id.rb_artist_page -> {
                    findViewById<NoScrollViewPager>(R.id.mainViewPager).setCurrentItem(2,
                        false)
                }
                R.id.rb_mine_page -> {
                    findViewById<NoScrollViewPager>(R.id.mainViewPager).setCurrentItem(3,
                        false)

                }
                else -> {
                }
            }
        }
    }

    private fun homeBottomDialog() {
        DialogUtils.homeBottomDialog(this, object : DialogUtils.OnDialogClickListener {
            override fun onClick(view: View, dialog: AlertDialog) {
                when (view.id) {
                    // The author entry opens AuthorWorksChainActivity with a title and type
                    // "BAIDU"; the source entry opens MyOrderActivity with has_complete set to
                    // true.
                    R.id.tv_author_chain -> ARouter.getInstance()
                        .build("/ui/AuthorWorksChainActivity")
                        .withString("title", "作者本人作品上链")
                        .withString("type", "BAIDU")
                        .navigation()
                    R.id.tv_source_chain -> ARouter.getInstance()
                        .build("/ui/MyOrderActivity")
                        .withBoolean("has_complete", true)
                        .navigation()
                }

            }
        })

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            indexPage = intent.getIntExtra("chain_page", -1)
            // Only index 3 is handled; both the radio check and the page are set, so the tab bar
            // and the pager agree.
            if (indexPage == 3) {
                findViewById<RadioGroup>(R.id.rg_main_group).check(R.id.rb_mine_page)
                findViewById<NoScrollViewPager>(R.id.mainViewPager).setCurrentItem(3,
                    false)
            }
        }
    }

    override fun onClick(v: View?) {
        // When isDoubleClick() returns true the click is dropped, so the dialog is not opened
        // twice by rapid taps.
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.rb_add_button -> homeBottomDialog()
        }
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var firstTime: Long = 0
    private fun finishPvPage() {
        // Posts a TypeEvent carrying 7 to subscribers of the default EventBus once, during
        // initData.
        EventBus.getDefault().post(TypeEvent(7))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 12000 ms
            // (gap 2000, not over 3000) calls removeAllActivity; a press at 14500 ms instead would
            // show the toast again.
            if (secondTime - firstTime > 3000) {
                ToastUtils.customToast("再按一次退出程序")
                firstTime = secondTime
                // Returning here without calling super skips the default back handling for this
                // press, so the activity stays open.
                return false
            } else {
                NftApplication.application.removeAllActivity()
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_main
}
