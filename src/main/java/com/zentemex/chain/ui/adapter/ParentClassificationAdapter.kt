/*
 * Shows parent categories as rows and drives a separate child-category RecyclerView and empty
 * layout supplied by the caller. A click clears hasSelect on every bean, sets it on the clicked
 * row's bean and refreshes all rows. Binding the selected row then shows its children in a
 * two-column grid through ChildClassificationAdapter, or shows emptyLayout when it has none.
 * Selection is stored in the beans themselves, so it survives rebinding and is shared with
 * anything else holding the list.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentemex.chain.R
import com.belrerel.retrofit.entity.ClassificationBean

/**
 * 父分类适配器
 */
class ParentClassificationAdapter(private val context: Context,private var rvChild: RecyclerView,private var emptyLayout: LinearLayout,private var list: MutableList<ClassificationBean>?):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_parent_item,parent,false)
        return ListItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder){
            val bean = if (list != null) list!![position] else null
            if (bean != null){
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = bean.name
                // The child panel is changed only while a selected row is being bound, so if no
                // bean has hasSelect set, the panel keeps whatever it showed last.
                if (bean.hasSelect){
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_parent_item).setBackgroundColor(context.resources.getColor(R.color.white))
                    holder.itemView.findViewById<View>(R.id.view_mark).visibility = View.VISIBLE
                    if (!bean.children.isNullOrEmpty()){
                        rvChild.visibility = View.VISIBLE
                        emptyLayout.visibility = View.GONE
                        // A new layout manager and adapter are created each time the selected row
                        // is bound, so the grid is rebuilt from bean.children on every refresh.
                        rvChild.layoutManager = GridLayoutManager(context,2)
                        rvChild.adapter = ChildClassificationAdapter(context,bean.name,bean.children)
                    }else{
                        rvChild.visibility = View.GONE
                        emptyLayout.visibility = View.VISIBLE
                    }
                }else{
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_parent_item).setBackgroundColor(context.resources.getColor(R.color.color_FAFAFA))
                    holder.itemView.findViewById<View>(R.id.view_mark).visibility = View.INVISIBLE
                }
            }

            holder.itemView.findViewById<LinearLayout>(R.id.ll_parent_item).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // The bean captured here is the one bound to this row, so a click selects that
                    // row's own entry, and at most one bean stays selected afterwards.
                    for (bean in list!!){
                        bean.hasSelect = false
                    }
                    if (bean != null){
                        bean.hasSelect = true
                    }
                    notifyDataSetChanged()
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    class ListItemHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
