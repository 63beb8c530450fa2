/*
 * Lists traceability records, one row per entry, each showing its createTime and desc text in a
 * single layout with no empty-state row.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentemex.chain.R
import com.belrerel.retrofit.entity.TraceabilityBean

/**
 * 作品的页面
 */
class WorksTraceabilityAdapter(
    private val context: Context,
    private var list: MutableList<TraceabilityBean>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.adapter_traceability_info, parent, false)
        return ListItemHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // Position indexes the list directly; a null entry leaves the row's text fields
            // untouched.
            val item = list?.get(position)
            if (item != null) {
                val tvTime = holder.itemView.findViewById<TextView>(R.id.tv_time)
                tvTime.text = item.createTime
                val tvWorksDescription = holder.itemView.findViewById<TextView>(R.id.tv_works_description)
                tvWorksDescription.text = item.desc
            }
        }
    }

    /**
     * The count equals the list size, so an empty list shows no rows at all.
     */
    override fun getItemCount(): Int = list?.size!!
}
