/*
 * Binds each RecordBean to a row that shows its content followed by a dash pair, plus a result
 * label whose text and color follow the bean's status. The list given to the constructor is read
 * directly on every bind and count, and there is no method here to replace it.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentemex.chain.R
import com.belrerel.retrofit.entity.RecordBean

class BargainAdapter(private val context: Context, private var list: List<RecordBean>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.adapter_bargain_item, parent, false)
        return ListItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            val bean = list?.get(position)
            bean?.let {
                // Only the exact string "1" selects the agreed/success text and color_74d6c1;
                // every other status, null included, gets the refused/failure text in
                // color_E31629.
                if (bean.status == "1") {
                    holder.itemView.findViewById<TextView>(R.id.tv_result).text = "同意,成功"
                    // Both branches write the same content line, so only the result label differs
                    // between them.
                    holder.itemView.findViewById<TextView>(R.id.tv_bargain).text = "${bean.content}— —"
                    holder.itemView.findViewById<TextView>(R.id.tv_result)
                        .setTextColor(context.resources.getColor(R.color.color_74d6c1))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_result).text = "拒绝,失败"
                    holder.itemView.findViewById<TextView>(R.id.tv_bargain).text = "${bean.content}— —"
                    holder.itemView.findViewById<TextView>(R.id.tv_result)
                        .setTextColor(context.resources.getColor(R.color.color_E31629))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list?.size!!
    }

}
