/*
 * Drives a RecyclerView of artists: one row per ArtistSort, or a single placeholder row when the
 * list is null or empty. The emptiness test in getItemCount and getItemViewType decides which
 * layout gets inflated and whether onBindViewHolder reads from the list. Each row shows the name,
 * introduction, work count, follow button and avatar. Tapping the follow button hands the item to
 * the registered listener, and tapping the row opens the artist details screen through ARouter.
 * addListData swaps in a new list, and addLoadListData appends a page to it.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.action.OnArtistItemListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrerel.retrofit.entity.ArtistSort

import kotlinx.android.synthetic.main.adapter_artist_sort.view.*
import kotlinx.android.synthetic.main.adapter_empty_layout.view.*

class ArtistSortAdapter(
    private val context: Context,
    private var list: MutableList<ArtistSort>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Set through setOnArtistItemListener; while it is null, follow taps do nothing.
    private var artistItemListener: OnArtistItemListener? = null

    // 列表项
    private val TYPEH_LIST_ITEM = 1

    // 无数据时的空布局
    private val TYPEH_EMPTY = 2

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == TYPEH_LIST_ITEM){
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_artist_sort,parent,false)
            ListItemHolder(itemView)
        }else if(viewType == TYPEH_EMPTY){
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout,parent,false)
            EmptyHolder(itemView)
        }else{
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_artist_sort,parent,false)
            ListItemHolder(itemView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder){
            val sort = list?.get(position)
            sort?.apply {
                holder.itemView.tv_artist.text = name
                holder.itemView.artist_introduce.text = introduce
                // The work count sits between two fixed pieces of text, so a productCount of 12
                // puts 12 inside the label.
                holder.itemView.tv_look_more.text = "查看更多" + productCount + "幅作品"
                // The follow button's label, text colour and background all switch on isFollow.
                // Setting all three in both branches keeps a recycled row from showing another
                // artist's state.
                if (isFollow){
                    holder.itemView.tv_attention.text = "已关注"
                    holder.itemView.tv_attention.setTextColor(context.resources.getColor(R.color.color_9B9B9B))
                    holder.itemView.tv_attention.setBackgroundResource(R.drawable.bg_f0f0f0_6)
                }else{
                    holder.itemView.tv_attention.text = "+关注"
                    holder.itemView.tv_attention.setTextColor(context.resources.getColor(R.color.white))
                    holder.itemView.tv_attention.setBackgroundResource(R.drawable.bg_74d6c1_6)
                }
                // Glide shows the default avatar icon while the image loads and if loading fails.
                // RESOURCE caches the final decoded image on disk.
                Glide.with(context).load(sort.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.iv_avatar_icon)
                    .placeholder(R.drawable.iv_avatar_icon)
                    .into(holder.itemView.iv_artist_icon)
            }
            // The adapter only reports the tap here and does not change isFollow itself. The
            // button's look changes only when the row is bound again.
            holder.itemView.tv_attention.setOnClickListener {
                artistItemListener?.onArtistItem(sort!!)
            }
            holder.itemView.ll_item.setOnClickListener {
                // The details screen receives the artist name under NAME and the id, converted to
                // a string, under id.
                ARouter.getInstance().build("/ui/artistDetailsActivity")
                    .withString("NAME",sort?.name)
                    .withString("id",sort?.id.toString())
                    .navigation()
            }
        }else if (holder is EmptyHolder){
            holder.itemView.ll_empty_layout.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // Reports one row when there is no data so the placeholder can be displayed.
        return if (list.isNullOrEmpty()) 1 else list!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isNullOrEmpty()) TYPEH_EMPTY else TYPEH_LIST_ITEM
    }

    fun addListData(data:MutableList<ArtistSort>?){
        this.list = data
        this.notifyDataSetChanged()
    }

    fun addLoadListData(data:List<ArtistSort>?){
        // Read before appending, so it is the index of the first new row: 5 items plus a page of 3
        // announces rows 5 to 7. An empty list still counts 1 for the placeholder, so that case
        // does a full refresh instead.
        val count = itemCount
        if (list != null && data != null){
            val wasEmpty = list!!.isEmpty()
            list!!.addAll(data)
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(count, data.size)
        }
    }

    fun setOnArtistItemListener(listener: OnArtistItemListener){
        this.artistItemListener = listener
    }

}
