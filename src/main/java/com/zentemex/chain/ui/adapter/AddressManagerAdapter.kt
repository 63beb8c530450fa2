/*
 * Drives a RecyclerView of addresses: one row per AddressInfo, or a single placeholder row when
 * the list is null or empty. getItemCount and getItemViewType test the same emptiness condition,
 * so the placeholder layout is inflated only in that case and onBindViewHolder reads the list only
 * when it has items. Edit, delete and set-default taps are not handled here; each one passes its
 * AddressInfo to the listener set through setOnAddressInfoListener.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentemex.chain.R
import com.zentemex.chain.action.OnAddressInfoListener
import com.belrerel.retrofit.entity.AddressInfo

import kotlinx.android.synthetic.main.adapter_address_item.view.*
import kotlinx.android.synthetic.main.adapter_empty_layout.view.*

class AddressManagerAdapter(
    private val context: Context,
    private var list: MutableList<AddressInfo>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Stays null until setOnAddressInfoListener is called, so taps made before then do nothing
    // because each call uses the safe-call operator.
    private var listener: OnAddressInfoListener? = null

    // 列表项
    private val TYPEH_LIST_ITEM = 1

    // 无数据时的空布局
    private val TYPEH_EMPTY = 2

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the two constants falls back to the address row layout.
        val holder = if (viewType == TYPEH_LIST_ITEM){
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_address_item,parent,false)
            ListItemHolder(itemView)
        }else if(viewType == TYPEH_EMPTY){
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout,parent,false)
            EmptyHolder(itemView)
        }else{
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_address_item,parent,false)
            ListItemHolder(itemView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder){
            // Item holders exist only when the list has entries, so position maps straight to a
            // list index.
            val info = list?.get(position)
            info?.apply {
                holder.itemView.tv_costumer_name.text = contactName
                holder.itemView.tv_phone.text = contactMobile
                holder.itemView.tv_address_details.text = addressDetail
                // The default tag and the set-default icon both follow isDefault. Both branches
                // set a value, so a recycled row never keeps the previous item's state.
                if (isDefault){
                    holder.itemView.tv_default.visibility = View.VISIBLE
                }else{
                    holder.itemView.tv_default.visibility = View.GONE
                }
                if (isDefault){
                    val selectDrawable = context.resources.getDrawable(R.drawable.iv_selected_icon)
                    holder.itemView.tv_set_default.setCompoundDrawablesWithIntrinsicBounds(selectDrawable,null,null,null)
                }else{
                    val unSelectDrawable = context.resources.getDrawable(R.drawable.iv_unselect_icon)
                    holder.itemView.tv_set_default.setCompoundDrawablesWithIntrinsicBounds(unSelectDrawable,null,null,null)
                }
                holder.itemView.iv_edit_icon.setOnClickListener {
                    listener?.onEditItem(this)
                }
                holder.itemView.iv_delete_icon.setOnClickListener {
                    listener?.onDeleteItem(this)
                }
                holder.itemView.tv_set_default.setOnClickListener {
                    listener?.onDefaultItem(this)
                }
            }
        }else if (holder is EmptyHolder){
            holder.itemView.ll_empty_layout.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // With no data one row is still reported so the placeholder can be shown: a null or empty
        // list gives 1, and 4 items gives 4.
        return if (list.isNullOrEmpty()) 1 else list!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isNullOrEmpty()) TYPEH_EMPTY else TYPEH_LIST_ITEM
    }

    fun addListData(data:MutableList<AddressInfo>?){
        this.list = data
        this.notifyDataSetChanged()
    }

    fun addLoadListData(data:List<AddressInfo>?){
        // Read before appending. With 3 items and a page of 2, count is 3, so rows 3 and 4 are
        // announced as inserted. An empty list still counts 1 for the placeholder row, which has
        // to be replaced, so that case does a full refresh instead. Nothing happens when either
        // list is null.
        val count = itemCount
        if (list != null && data != null){
            val wasEmpty = list!!.isEmpty() // the empty row was showing
            list!!.addAll(data)
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(count, data.size)
        }
    }

    fun setOnAddressInfoListener(listener: OnAddressInfoListener){
        this.listener = listener
    }

}
