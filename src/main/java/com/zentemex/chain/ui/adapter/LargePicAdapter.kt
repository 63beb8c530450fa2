/*
 * Supplies ViewPager pages that each show one image from a list of strings in a zoomable
 * PinchImageView, loaded by Glide with the same drawable as placeholder and error image.
 * instantiateItem creates a new view for each page, adds it to the container and returns it as the
 * page key. That is why isViewFromObject compares by equality and destroyItem casts the key back
 * to a View to remove it.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zentemex.chain.R
import com.zentemex.chain.ui.view.PinchImageView
import com.bumptech.glide.Glide
import java.util.LinkedList

class LargePicAdapter(private var context: Context, private var list: MutableList<String>?): PagerAdapter() {

    private val convertView = LinkedList<View>()
    private val currentPosition = -1

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
    override fun getCount(): Int {
        // A null or empty list gives zero pages.
        return if (list != null && list!!.isNotEmpty()){
            list!!.size
        }else 0
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val picData = if (list != null) list!![position] else null
        val imgView = PinchImageView(context)
        imgView.scaleType = ImageView.ScaleType.FIT_CENTER
        imgView.adjustViewBounds = true
        Glide.with(context)
            .load(picData)
            .placeholder(R.drawable.bg_f0f0f0_0)
            .error(R.drawable.bg_f0f0f0_0)
            .into(imgView)
        //添加到容器中
        container.addView(imgView)
        return imgView
    }
}
