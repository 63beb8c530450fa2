/*
 * Shows search history strings as rows, or one empty-state row pushed down the screen when the
 * list is null or empty. Tapping a row or its close icon reports that string to a
 * HistoryRecordAction listener, which the caller registers with setHistoryRecordListener. The flag
 * limits the collapsed view to at most 10 rows. setHasExpendHistoryRecord only stores the flag and
 * issues no notify call, so the visible count changes only when the caller refreshes the adapter.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zentemex.chain.R
import com.belrerel.framework.action.HistoryRecordAction
import com.belrerel.framework.utils.DensityUtils
import kotlinx.android.synthetic.main.adapter_empty_layout.view.*
import kotlinx.android.synthetic.main.adapter_history_record.view.*

class HistoryRecordAdapter(private val context: Context, private var list: List<String>?, private var flag: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Stays null until setHistoryRecordListener is called; taps before then are ignored through
    // the safe calls.
    private var listener: HistoryRecordAction? = null
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPEH_LIST_ITEM) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_history_record, parent, false)
            ListItemHolder(view)
        } else if (viewType == TYPEH_EMPTY) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            EmptyHolder(view)
        } else {
            val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_history_record, parent, false)
            ListItemHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // The item is non-null here, because this holder only exists when the list has items
            // and the position is below the count.
            val item = list?.get(position)
            holder.itemView.apply {
                tv_search_content.text = item
            }
            holder.itemView.rl_record_item.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The tapped string is handed back so the caller can reuse it, for example
                        // to run the search again.
                        listener?.onHistoryRecordItem(item!!)
                    }
                }
            )
            holder.itemView.iv_search_close_icon.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Deletion is left to the listener; this adapter never changes its own
                        // list.
                        listener?.deleteHistoryRecord(item!!)
                    }
                }
            )
        } else if (holder is EmptyHolder) {
            // The margin is applied on every bind of the empty row, so a recycled view always gets
            // it.
            setHistoryRecordHeight(holder)
            holder.itemView.apply {
                ll_empty_layout.visibility = View.VISIBLE
                tv_data_text.text = "暂无历史记录"
            }
        }
    }

    private fun setHistoryRecordHeight(holder: RecyclerView.ViewHolder) {
        // The cast requires ll_empty_layout's parent in adapter_empty_layout to be a
        // RelativeLayout; any other parent throws ClassCastException.
        val layoutParams = holder.itemView.ll_empty_layout.layoutParams as RelativeLayout.LayoutParams
        // dp2px turns 280 dp into pixels for the current screen density.
        layoutParams.topMargin = DensityUtils.dp2px(280f)
        holder.itemView.ll_empty_layout.layoutParams = layoutParams
    }

    override fun getItemCount(): Int {
        return if (list != null && list?.isNotEmpty() == true) {
            // Example: 25 records with flag false give 10 rows, and with flag true give 25; 4
            // records give 4 rows in both cases.
            if (flag) {
                list!!.size
            } else {
                // collapsed: show at most 10 records
                minOf(list!!.size, 10)
            }
        } else {
            1
        }
    }

    fun setHasExpendHistoryRecord(hasExpend: Boolean) {
        flag = hasExpend
    }

    // The type depends only on whether the list has items, matching the same check in
    // getItemCount.
    override fun getItemViewType(position: Int): Int {
        return if (list != null && list?.isNotEmpty() == true) {
            TYPEH_LIST_ITEM
        } else {
            TYPEH_EMPTY
        }
    }

    fun setHistoryRecordListener(historyRecordListener: HistoryRecordAction) {
        listener = historyRecordListener
    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
