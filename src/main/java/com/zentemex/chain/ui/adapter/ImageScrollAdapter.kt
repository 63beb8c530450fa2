/*
 * Pages through a list of image URLs in a ViewPager, one ImageView per page. instantiateItem
 * builds the view, loads it with Glide, adds it to the container and returns it as the page key.
 * isViewFromObject and destroyItem both rely on that key being the view itself. Tapping a page
 * routes to the large-image screen with the tapped index and the whole list.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.bumptech.glide.Glide
import java.util.ArrayList
import java.util.LinkedList

class ImageScrollAdapter(private var context: Context, private var list: List<String>?) : PagerAdapter() {
    private val convertView = LinkedList<View>()
    private val currentPosition = -1

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key is the ImageView returned by instantiateItem, so identity equality is
        // enough.
        return view == `object`
    }

    override fun getCount(): Int {
        return if (list != null && list?.isNotEmpty() == true) {
            list!!.size
        } else {
            0
        }
    }

    /**
     * Detaches the page.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This is the ImageView that instantiateItem returned for this page.
        val view = `object` as View
        container.removeView(view)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = list?.get(position)
        val imageView = ImageView(context)
        imageView.apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    ARouter.getInstance()
                        .build("/ui/LargeImgActivity")
                        .withInt("position",position)
                        .withStringArrayList("imgList", list as ArrayList<String>)
                        .navigation()
                }
            })
        }
        Glide.with(context).apply {
            // The same drawable is shown while the image loads and if loading fails.
            load(item).fitCenter().placeholder(R.drawable.bg_f0f0f0_0).error(R.drawable.bg_f0f0f0_0).into(imageView)
        }
        container.addView(imageView)
        return imageView
    }
}
