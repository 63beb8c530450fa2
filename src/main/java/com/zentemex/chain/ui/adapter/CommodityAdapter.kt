/*
 * Shows commodity entries in a RecyclerView, or one empty-page row when the list is null or empty.
 * Item count and view type both come from the list state, and onBindViewHolder fills in the name,
 * size, price, price-type label and image of each entry. Tapping a row routes to the works detail
 * screen and passes the entry's name and id as strings. addListData replaces the data and
 * addLoadListData appends a page. A listener can be stored through setOnArtistItemListener.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.action.OnArtistItemListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrerel.retrofit.entity.Commodity

class CommodityAdapter(private val context: Context, private var list: MutableList<Commodity>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder.
     */
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2
    /**
     * Set through setOnArtistItemListener, and null until then.
     */
    private var artistItemListener:OnArtistItemListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPEH_LIST_ITEM) {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_commodity_item, parent, false)
            holder = ListItemHolder(itemView)

        } else if (viewType == TYPEH_EMPTY) {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            holder = EmptyHolder(itemView)
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_commodity_item, parent, false)
            holder = ListItemHolder(itemView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // Safe to index by position, because list-item holders exist only while the list is
            // non-empty and the count equals its size.
            val commodity = if (list != null) list!![position] else null
            commodity?.let {

                holder.itemView.findViewById<TextView>(R.id.tv_works_name).text = it.name
                // Size has no unit here, e.g. 50 and 40 give "50*40". Price gets a ¥ prefix.
                holder.itemView.findViewById<TextView>(R.id.tv_works_size).text ="${it.length}*${it.width}"
                holder.itemView.findViewById<TextView>(R.id.tv_works_price).text ="¥${it.price}"
                // priceType is compared as a string, so only "1" and "2" set the label. Other
                // values keep the recycled view's previous text.
                if(it.priceType=="1"){
                    holder.itemView.findViewById<TextView>(R.id.tv_price_type).text ="议价"
                }else if(it.priceType=="2"){
                    holder.itemView.findViewById<TextView>(R.id.tv_price_type).text ="一口价"
                }
                // Glide caches only the decoded resource on disk. The avatar icon serves as both
                // the placeholder and the error image.
                Glide.with(context).load(it.image).diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.drawable.iv_avatar_icon).placeholder(R.drawable.iv_avatar_icon).into(holder.itemView.findViewById<ImageView>(R.id.iv_works_icon))

            }
            holder.itemView.findViewById<LinearLayout>(R.id.ll_item).setOnClickListener {
                // commodity?.id.toString() yields the text "null" when there is no entry, because
                // toString is defined on nullable values.
                ARouter.getInstance().build("/ui/WorksDetailsActivity")
                    .withString("NAME", commodity?.name)
                    .withString("id", commodity?.id.toString()).navigation()
            }
        } else if (holder is EmptyHolder) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE

        }
    }

    override fun getItemCount(): Int {
        // A null or empty list still counts as one row, which holds the empty layout.
        return if (null == list || list!!.isEmpty()) {
            1
        } else {
            list!!.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (null == list || list!!.isEmpty()) {
            TYPEH_EMPTY
        } else {
            TYPEH_LIST_ITEM
        }
    }

    /**
     * 设置商品数据
     * */
    fun addListData(data: MutableList<Commodity>?) {
        // Keeps the caller's list reference and refreshes everything, since the row count can
        // switch between placeholder and real rows.
        this.list = data
        notifyDataSetChanged()
    }

    /**
     * 设置加载商品数据
     * */
    fun addLoadListData(data: MutableList<Commodity>?) {
        // Taken before appending: with 8 items, adding 4 reports an insert of 4 at position 8.
        // When the list was empty, this value was 1 for the placeholder, so a full refresh
        // replaces that row. Nothing happens when either list is null.
        val positionStart = itemCount
        if (list != null && data != null) {
            val wasEmpty = list!!.isEmpty()        // the empty-placeholder row was showing
            list!!.addAll(data)
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(positionStart, data.size)
        }
    }

    /**
     * 空页面时显示的布局
     * */
    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * 画家点击事件
     * */
    fun setOnArtistItemListener(artistItemListener: OnArtistItemListener) {
        /**
         * Replaces any previously stored listener.
         */
        this.artistItemListener =artistItemListener
    }

}
