/*
 * Shows a list of Famous entries as rows with a name and a round avatar, or one empty-state row
 * when the list is null or empty. getItemCount and getItemViewType use the same null-or-empty
 * check, so the empty case yields exactly one position of type TYPEH_EMPTY. onCreateViewHolder
 * maps that type to the empty layout, and onBindViewHolder makes that layout visible. Tapping a
 * row routes through ARouter to the artist details screen, passing the entry's name and userId as
 * strings.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.belrerel.retrofit.entity.Famous
import kotlinx.android.synthetic.main.adapter_empty_layout.view.*
import kotlinx.android.synthetic.main.adapter_famous_item.view.*

class FamousAdapter(private val context: Context, private var list: List<Famous>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
    // code falls back to the item layout.
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPEH_LIST_ITEM) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_famous_item, parent, false)
            ListItemHolder(view)
        } else if (viewType == TYPEH_EMPTY) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.adapter_empty_layout, parent, false)
            EmptyHolder(view)
        } else {
            val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_famous_item, parent, false)
            ListItemHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // The position is always within bounds, because getItemCount returns the list size
            // whenever this holder type is produced.
            val item = list?.get(position)
            if (item != null) {
                holder.itemView.apply {
                    tv_famous_name.text = item.name
                    // Glide is tied to the adapter's context, shows the same icon drawable while
                    // loading and on failure, crops the image to a circle and keeps only the
                    // decoded result in the disk cache.
                    Glide.with(this@FamousAdapter.context)
                        .load(item.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.iv_avatar_icon)
                        .placeholder(R.drawable.iv_avatar_icon)
                        .transform(CircleCrop())
                        .into(this.iv_avatar_icon)
                }
            }
            // The listener is set again on every bind so that it captures the item for the current
            // position, not one from a recycled row.
            holder.itemView.ll_famous_item.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        ARouter.getInstance()
                            .build("/ui/artistDetailsActivity")
                            .withString("NAME", item?.name)
                            .withString("id", item?.userId.toString())
                            .navigation()
                    }
                }
            )
        } else if (holder is EmptyHolder) {
            holder.itemView.apply {
                ll_empty_layout.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: a list of 3 gives 3 rows; a null or empty list gives 1, which leaves room for
        // the empty-state row.
        return if (list != null && list?.isNotEmpty() == true) {
            list!!.size
        } else {
            1
        }
    }

    // The type depends only on whether the list has items, never on the position, so every row in
    // one state shares a type.
    override fun getItemViewType(position: Int): Int {
        return if (list != null && list?.isNotEmpty() == true) {
            TYPEH_LIST_ITEM
        } else {
            TYPEH_EMPTY
        }
    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
