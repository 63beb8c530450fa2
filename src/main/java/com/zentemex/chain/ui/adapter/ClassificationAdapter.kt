/*
 * Shows CollectionList works as cards with name, size, price, a price-type label and the main
 * image, and opens /ui/WorksDetailsActivity with the whole item on tap. A null or empty list is
 * drawn as one placeholder row through matching getItemCount and getItemViewType results.
 * addListData swaps in a new list and redraws everything, while addLoadListData appends a further
 * page to the current list in place, so the list it holds must be mutable.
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

class ClassificationAdapter(private val context: Context, private var list: List<CollectionList>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == TYPEH_LIST_ITEM) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.adapter_collection_item, parent, false)
            // Margins are adjusted only for views made through this branch; the fallback branch
            // below skips the call.
            calculateItemWidth(view.findViewById(R.id.ll_collection_item))
            holder = ListItemHolder(view)
        } else if (viewType == TYPEH_EMPTY) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            holder = EmptyHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_collection_item, parent, false)
            holder = ListItemHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            val bean = list?.get(position)
            bean?.let {
                holder.itemView.findViewById<TextView>(R.id.rv_collection_name).text = it.name

                holder.itemView.findViewById<TextView>(R.id.rv_collection_size).text =
                    "${it.length}cm*${it.width}cm"
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = it.price

                // Only codes 1 (negotiable) and 2 (fixed price) set the label; any other code sets
                // none.
                when (it.priceType) {
                    1 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_price_state).text = "议价"
                    }
                    2 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_price_state).text = "一口价"
                    }
                }

                Glide.with(context)
                    .load(it.mainImageAli)
                    .placeholder(R.drawable.bg_f0f0f0_10)
                    .error(R.drawable.bg_f0f0f0_10)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_collection_icon))
            }
            holder.itemView.findViewById<LinearLayout>(R.id.ll_collection_item).setOnClickListener {
                ARouter.getInstance().build("/ui/WorksDetailsActivity")
                    .withSerializable("data", bean)
                    .navigation()
            }

        } else if (holder is EmptyHolder) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout).visibility =
                View.VISIBLE
        }
    }

    // Adjusts the item margins on Xiaomi devices
    private fun calculateItemWidth(viewItem: LinearLayout) {
        // Both spellings of the brand are matched; other brands keep the margins from the layout.
        // The values given to setMargins are pixels.
        val brand = AppUtils.getDeviceBrand()
        when (brand) {
            "Xiaomi", "xiaomi" -> {
                val params = viewItem.layoutParams as LinearLayout.LayoutParams
                params.setMargins(10, 20, 10, 10)
                viewItem.setLayoutParams(params)
            }
        }
    }

    // An empty list still shows one placeholder row
    override fun getItemCount(): Int {
        return if (list != null && list!!.isNotEmpty()) {
            list!!.size
        } else {
            1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (list != null && list!!.isNotEmpty()) {
            TYPEH_LIST_ITEM
        } else {
            TYPEH_EMPTY
        }
    }

    fun addListData(data: List<CollectionList>?) {
        list = data
        notifyDataSetChanged()
    }

    fun addLoadListData(data: List<CollectionList>?) {
        // itemCount before the append is the first new position: with 10 items and 5 more,
        // notifyItemRangeInserted(10, 5) is sent.
        val pageSize = itemCount
        // A null argument or a null current list leaves everything unchanged, so addListData must
        // supply the first list.
        if (list != null && data != null) {
            val wasEmpty = list!!.isEmpty()
            (list as MutableList<CollectionList>).addAll(data)

            // An empty list was showing the placeholder, so itemCount was 1 and the row type
            // changes; a full refresh is needed there instead of a range insert.
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(pageSize, data.size)
        }
    }
}
