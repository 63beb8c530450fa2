/*
 * Shows saved addresses in a RecyclerView, or a single empty placeholder row when the list is null
 * or empty. getItemCount and getItemViewType test the same emptiness, so a count of 1 always pairs
 * with the empty view type and never reaches the address binding. Binding fills in the contact,
 * phone, address detail, default badge and selection icon, and passes edit and set-default taps to
 * the listener registered through setOnAddressInfoListener. addListData and setSelectData swap in
 * a new list, while addLoadListData appends to the current one.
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

import com.zentemex.chain.R
import com.zentemex.chain.action.OnAddressInfoListener
import com.belrerel.retrofit.entity.AddressInfo

/**
 * 地址管理
 */
class SelectAddressAdapter(
    private val context: Context,
    private var list: MutableList<AddressInfo>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnAddressInfoListener? = null
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value falls back to the address row layout.
     */
    private var TYPEH_LIST_ITEM: Int = 1
    private var TYPEH_EMPTY: Int = 2

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPEH_LIST_ITEM -> {
            val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_select_address, parent, false)
            ListItemHolder(inflate)
        }
        TYPEH_EMPTY -> {
            val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            EmptyHolder(inflate)
        }
        else -> {
            val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_select_address, parent, false)
            ListItemHolder(inflate)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // Position indexes the list directly; this branch runs only when the list has entries,
            // because an empty list produces an EmptyHolder instead.
            val item = list?.get(position)
            if (item != null) {
                val tvCostumerName = holder.itemView.findViewById<TextView>(R.id.tv_costumer_name)
                tvCostumerName.text = item.contactName
                val tvPhone = holder.itemView.findViewById<TextView>(R.id.tv_phone)
                tvPhone.text = item.contactMobile
                val tvAddressDetails = holder.itemView.findViewById<TextView>(R.id.tv_address_details)
                tvAddressDetails.text = item.addressDetail
                // Both branches set visibility because holders are recycled, and a badge left over
                // from an earlier row would otherwise stay visible.
                if (item.isDefault) {
                    val tvDefault = holder.itemView.findViewById<TextView>(R.id.tv_default)
                    tvDefault.visibility = View.VISIBLE
                } else {
                    val tvDefault = holder.itemView.findViewById<TextView>(R.id.tv_default)
                    tvDefault.visibility = View.GONE
                }
                // isSelect chooses the left compound drawable of tv_set_default; both branches set
                // it for the same recycling reason.
                if (item.isSelect) {
                    val drawable = context.resources.getDrawable(R.drawable.iv_selected_icon)
                    val tvSetDefault = holder.itemView.findViewById<TextView>(R.id.tv_set_default)
                    tvSetDefault.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                } else {
                    val drawable = context.resources.getDrawable(R.drawable.iv_unselect_icon)
                    val tvSetDefault = holder.itemView.findViewById<TextView>(R.id.tv_set_default)
                    tvSetDefault.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
                val ivEdit = holder.itemView.findViewById<ImageView>(R.id.iv_edit_icon)
                // The click lambdas capture the item bound now, and each rebind replaces them, so
                // a tap reports the entry currently shown in the row.
                ivEdit.setOnClickListener {
                    listener?.onEditItem(item)
                }
                val tvSetDefault = holder.itemView.findViewById<TextView>(R.id.tv_set_default)
                tvSetDefault.setOnClickListener {
                    listener?.onDefaultItem(item)
                }
            }
        } else if (holder is EmptyHolder) {
            val llEmptyLayout = holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout)
            llEmptyLayout.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // A null or empty list counts as one row, the placeholder; three addresses give 3.
        return if (list.isNullOrEmpty()) 1 else list?.size!!
    }

    override fun getItemViewType(position: Int): Int = if (!list.isNullOrEmpty()) {
        TYPEH_LIST_ITEM
    } else TYPEH_EMPTY


    fun addListData(list: MutableList<AddressInfo>?) {
        this.list = list
        notifyDataSetChanged()
    }

    fun addLoadListData(list: MutableList<AddressInfo>?) {
        // Taken before appending, so it equals the old size, or 1 while the placeholder row is
        // shown.
        val index = itemCount
        if (list != null) {
            val wasEmpty = this.list.isNullOrEmpty() // the placeholder row was showing
            this.list?.addAll(list)
            // Appending 2 to 3 addresses notifies rows 3 and 4 as inserted. If the placeholder was
            // showing, row 0 changes type, which a range insert cannot describe, so the whole set
            // is refreshed instead. When the current list is null, nothing is appended and no
            // notification fires.
            this.list?.let { if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(index, list.size) }
        }
    }

    fun setSelectData(list: MutableList<AddressInfo>?){
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnAddressInfoListener(listener: OnAddressInfoListener) {
        this.listener = listener
    }
}
