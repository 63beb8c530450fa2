/*
 * Shows collection entries in a RecyclerView, or one empty-page row when the list is null or
 * empty. getItemCount and getItemViewType read the same list state, so zero items become a single
 * type 2 placeholder row. onCreateViewHolder inflates the layout that matches the type, and
 * onBindViewHolder fills in the name, size, price, price-state label and image of the entry at
 * that position. Tapping a row routes to the works detail screen and passes the whole entry along.
 * Callers replace the data with addListData or append a page with addLoadListData.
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
import com.bumptech.glide.Glide
import com.belrerel.framework.utils.AppUtils
import com.belrerel.retrofit.entity.CollectionList

class CollectionAdapter(private val context: Context, private var list: MutableList<CollectionList>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder, so the two
     * must stay distinct.
     */
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPEH_LIST_ITEM) {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_collection_item, parent, false)
            val viewGroup = itemView.findViewById<LinearLayout>(R.id.ll_collection_item)
            // Only the item layout created for type 1 gets the brand-specific margin change.
            calculateItemWidth(viewGroup)
            holder = ListItemHolder(itemView)
        } else if (viewType == TYPEH_EMPTY) {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            holder = EmptyHolder(itemView)
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_collection_item, parent, false)
            holder = ListItemHolder(itemView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // Position indexes the list directly. This holder type is only created while the list
            // is non-empty, and then the item count equals the list size.
            val collectionList = if (list != null) list!![position] else null
            collectionList?.let {
                holder.itemView.findViewById<TextView>(R.id.rv_collection_name).text = it.name
                // Size is shown as length by width in centimetres, e.g. 50 and 40 give
                // "50cm*40cm".
                holder.itemView.findViewById<TextView>(R.id.rv_collection_size).text = "${it.length}cm*${it.width}cm"
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = it.price
                // Only price types 1 and 2 set the label, so any other value leaves whatever text
                // the recycled view already held.
                when (it.priceType) {
                    1 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_price_state).text = "议价"
                    }
                    2 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_price_state).text = "一口价"
                    }
                }
                // The same background drawable is shown while the image loads and when loading
                // fails.
                Glide.with(context).load(it.image).placeholder(R.drawable.bg_f0f0f0_10).error(R.drawable.bg_f0f0f0_10).into(holder.itemView.findViewById<ImageView>(R.id.iv_collection_icon))
            }
            holder.itemView.findViewById<LinearLayout>(R.id.ll_collection_item).setOnClickListener {
                // The entry goes under the key "data", which withSerializable only accepts because
                // CollectionList is Serializable.
                ARouter.getInstance().build("/ui/WorksDetailsActivity").withSerializable("data", collectionList).navigation()
            }
        } else if (holder is EmptyHolder) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
        }
    }

    /**
     * 小米、红米机型调整条目外边距
     * */
    private fun calculateItemWidth(viewItem: LinearLayout) {
        when (AppUtils.getDeviceBrand()) {
            "Xiaomi", "xiaomi", "Redmi" -> {
                // The cast needs the row's parent in the item layout to be a LinearLayout,
                // otherwise it throws ClassCastException. Margins are set in pixels.
                val params = viewItem.layoutParams as LinearLayout.LayoutParams
                params.setMargins(10, 20, 10, 10)
                viewItem.layoutParams = params
            }
        }
    }

    override fun getItemCount(): Int {
        // A null or empty list still reports one row so that the empty layout can be shown.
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
     * 设置收藏数据
     * */
    fun addListData(data: MutableList<CollectionList>?) {
        // Stores the caller's list reference, so later addLoadListData calls append into that same
        // list. A full refresh is used because the count can switch between the placeholder row
        // and real rows.
        this.list = data
        notifyDataSetChanged()
    }

    /**
     * 添加加载收藏数据
     * */
    fun addLoadListData(data: MutableList<CollectionList>?) {
        // Read before appending. With 10 entries shown, adding 5 reports an insert of 5 at
        // position 10. When the list was empty, itemCount was 1 for the placeholder, so the whole
        // set is refreshed instead. Nothing happens when either list is null.
        val positionStart = itemCount
        if (list != null && data != null) {
            val wasEmpty = list!!.isEmpty()
            list!!.addAll(data)
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(positionStart, data.size)
        }
    }

    /**
     * 空页面时显示的布局
     * */
    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
