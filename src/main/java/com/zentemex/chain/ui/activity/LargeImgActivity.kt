/*
 * Displays a swipeable pager of images, opened with a list of image strings and a starting index.
 * After the route extras are injected, setAdapter binds a LargePicAdapter to the ViewPager and
 * jumps to that index. initCurrentPage then writes a 1-based "current/total" counter, and a
 * page-change listener keeps the counter updated as the user swipes.
 */
package com.zentemex.chain.ui.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.LargeImgModel
import com.zentemex.chain.ui.adapter.LargePicAdapter

@Route(path = "/ui/LargeImgActivity")
class LargeImgActivity : BaseActivity<LargeImgModel>() {
    @Autowired
    @JvmField
    var imgList: ArrayList<String>? = null

    @Autowired
    @JvmField
    var position: Int = 0
    private var currentPage: Int = 0
    private var totalCount: Int = 0
    override fun initData() {
        // Injection must come first because setAdapter and initCurrentPage both read imgList and
        // position; imgList!! throws if no list was passed.
        ARouter.getInstance().inject(this)
        setAdapter()
        initCurrentPage()
    }

    private fun initCurrentPage() {
        totalCount = imgList?.size!!
        // The counter is 1-based, so position 2 in a list of 5 images shows "3/5".
        currentPage = position + 1
        findViewById<TextView>(R.id.tv_current_page).text = "$currentPage/$totalCount"
    }

    private fun setAdapter() {
        val imgAdapter = LargePicAdapter(this, imgList!!)
        findViewById<ViewPager>(R.id.vp_pic).adapter = imgAdapter
        findViewById<ViewPager>(R.id.vp_pic).currentItem = position
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ViewPager>(R.id.vp_pic).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // The parameter shadows the position field, so the field keeps the starting index;
                // swiping to index 0 of 5 shows "1/5".
                currentPage = position + 1
                findViewById<TextView>(R.id.tv_current_page).text = "$currentPage/$totalCount"
            }

        })
    }

    override fun getViewModel() = LargeImgModel()
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_lagre_pic

}
