/*
 * Renders income and expense records as RecyclerView rows, and shows a single placeholder row when
 * the list is null or empty. getItemCount and getItemViewType test the same null-or-empty
 * condition, so the placeholder counts as exactly one item of the empty type, and
 * onCreateViewHolder picks its layout from that type. addListData replaces the backing list and
 * refreshes every row. addLoadListData appends a page and, where it can, refreshes only the
 * inserted range.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentemex.chain.R
import com.belrerel.retrofit.entity.InExBean

class InExDetailsAdapter(
    private val context: Context,
    private var list: MutableList<InExBean>?
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder compares
     * against, so the two values must stay distinct.
     */
    private var TYPEH_LIST_ITEM: Int= 1
    private var TYPEH_EMPTY: Int = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == TYPEH_LIST_ITEM){
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_inex_details,parent,false)
            holder = ListItemHolder(view)
        }else if (viewType == TYPEH_EMPTY){
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout,parent,false)
            holder = EmptyHolder(view)
        }else {
            // A view type other than the two known codes gets the record row layout.
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_inex_details,parent,false)
            holder = ListItemHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder){
            // A ListItemHolder is only created when the list is non-null and non-empty, so the
            // position here is a valid index into the list.
            val bean = if (list != null) list!![position] else null
            if (bean != null){
                // The type string chooses the status label, the colour and the sign of the amount.
                // Types "1" and "3" both describe a sale: they show watiPrice with a plus sign and
                // the deal amount, and differ only in label and colour. Type "2" shows amount with
                // a minus sign and hides the deal line. Any other type updates only the creation
                // time.
                when(bean.type){
                    "1"->{//收入
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(context.resources.getColor(R.color.color_74d6c1))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "收入"
                        holder.itemView.findViewById<TextView>(R.id.tv_title).text = "出售《${bean.title}》"
                        holder.itemView.findViewById<TextView>(R.id.tv_income_price).text = "+${bean.watiPrice}"
                        holder.itemView.findViewById<TextView>(R.id.tv_income_price).setTextColor(context.resources.getColor(R.color.color_74d6c1))
                        holder.itemView.findViewById<TextView>(R.id.tv_final_price).text = "成交价:${bean.amount}"
                        holder.itemView.findViewById<TextView>(R.id.tv_final_price).visibility = View.VISIBLE
                    }
                    "2"->{//支出
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(context.resources.getColor(R.color.color_E31629))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "支出"
                        holder.itemView.findViewById<TextView>(R.id.tv_title).text = "购买《${bean.title}》"
                        holder.itemView.findViewById<TextView>(R.id.tv_income_price).text = "-${bean.amount}"
                        holder.itemView.findViewById<TextView>(R.id.tv_income_price).setTextColor(context.resources.getColor(R.color.color_E31629))
                        // Rows are recycled, so the deal line has to be hidden here explicitly;
                        // otherwise a view last bound to a sale would keep its deal line showing.
                        holder.itemView.findViewById<TextView>(R.id.tv_final_price).visibility = View.GONE
                    }
                    "3"->{//待收
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(context.resources.getColor(R.color.color_3D96FF))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "待收"
                        holder.itemView.findViewById<TextView>(R.id.tv_title).text = "出售《${bean.title}》"
                        holder.itemView.findViewById<TextView>(R.id.tv_income_price).text = "+${bean.watiPrice}"
                        holder.itemView.findViewById<TextView>(R.id.tv_income_price).setTextColor(context.resources.getColor(R.color.color_3D96FF))
                        holder.itemView.findViewById<TextView>(R.id.tv_final_price).text = "成交价:${bean.amount}"
                        holder.itemView.findViewById<TextView>(R.id.tv_final_price).visibility = View.VISIBLE
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tv_creation_time).text = bean.createTime
            }
        }else if (holder is EmptyHolder){
            holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
        }
    }

    /**
     * A null or empty list still yields one row for the placeholder, so a 5-item list gives 5 and
     * an empty list gives 1.
     */
    override fun getItemCount(): Int {
        return if (list == null || list!!.isEmpty()){
            1
        }else list!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list == null || list!!.isEmpty()){
            TYPEH_EMPTY
        }else TYPEH_LIST_ITEM
    }

    class ListItemHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class EmptyHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    fun addListData(data: MutableList<InExBean>?){
        /**
         * The list reference is stored rather than copied, so later changes the caller makes to
         * data show up here after the next refresh.
         */
        list = data
        notifyDataSetChanged()
    }

    fun addLoadListData(data: MutableList<InExBean>?){
        // The count is read before appending because itemCount reflects the list size, which
        // addAll changes. The saved value is the position where the new rows begin.
        val itemCount = itemCount//先记录总数
        // If either the current list or data is null, nothing is added and no refresh is sent.
        if (list != null && data != null){
            val wasEmpty = list!!.isEmpty() // the empty row was showing
            list!!.addAll(data)
            // When the placeholder was showing, itemCount was 1 while the list held 0 entries, and
            // the row's view type changes, so a full refresh is needed. Otherwise, with 10
            // existing rows and 5 new ones, rows 10 to 14 are announced as inserted.
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(itemCount, data.size) //局部刷新
        }
    }
}
