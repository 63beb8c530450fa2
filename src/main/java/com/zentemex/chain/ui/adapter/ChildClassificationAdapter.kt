/*
 * Lists child categories, each row showing a name and a rounded image loaded by Glide, and routes
 * a tap to /ui/ClassificationListActivity with the item's id and the adapter's title. A null or
 * empty list is shown as a single placeholder row: getItemCount then returns 1 and getItemViewType
 * returns TYPEH_EMPTY, which onCreateViewHolder maps to the empty layout and onBindViewHolder
 * handles as an EmptyHolder. These three methods must stay in step, since a list row is bound by
 * indexing into the list at the given position.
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
import com.zentemex.chain.widget.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belrerel.retrofit.entity.Classification

class ChildClassificationAdapter(
    private val context: Context,
    private var title: String,
    private var list: List<Classification>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; any other code falls back
     * to the list-item layout.
     */
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == TYPEH_LIST_ITEM) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.adapter_child_item, parent, false)
            holder = ListItemHolder(view)
        } else if (viewType == TYPEH_EMPTY) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            holder = EmptyHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.adapter_child_item, parent, false)
            holder = ListItemHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            val bean = list?.get(position)
            bean?.let {
                holder.itemView.findViewById<TextView>(R.id.tv_child_name).text = it.name
                // The same grey drawable serves as placeholder and error image, so a failed load
                // looks like one still loading; the corner radius 10 is given to both
                // RoundedCorners and GlideRoundTransform.
                val options: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
                    .centerCrop().placeholder(R.drawable.bg_f0f0f0_10)
                    .error(R.drawable.bg_f0f0f0_10).transform(
                        GlideRoundTransform(context, 10)
                    )
                Glide.with(context).load(it.image)
                    .apply(options)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_child_icon))
            }

            holder.itemView.findViewById<LinearLayout>(R.id.ll_child_item).setOnClickListener {
                // The title sent is the one given to this adapter, not the tapped child's name, so
                // every row opens the list under the same heading.
                ARouter.getInstance().build("/ui/ClassificationListActivity")
                    .withInt("id", bean?.id!!)
                    .withString("title", title)
                    .navigation()
            }

        } else if (holder is EmptyHolder) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout).visibility =
                View.VISIBLE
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
        // The type depends only on whether the list has items, never on the position, so a
        // non-empty list yields list rows at every index.
        return if (list != null && list!!.isNotEmpty()) {
            TYPEH_LIST_ITEM
        } else {
            TYPEH_EMPTY
        }
    }

}
