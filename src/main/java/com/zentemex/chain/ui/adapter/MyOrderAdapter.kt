/*
 * Shows a list of Order records in a RecyclerView, or a single placeholder row when the list is
 * null or empty. getItemCount and getItemViewType test the same emptiness condition, so
 * onCreateViewHolder gets either one empty-type row or one order row per Order. onBindViewHolder
 * fills each order row from its Order and sets labels, colours and button visibility by the status
 * code. It also points three click targets at the OnMyOrderListener given to setOnMyOrderListener.
 * addListData replaces the list and addLoadListData appends to it; each then tells the
 * RecyclerView which rows changed.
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
import com.zentemex.chain.action.OnMyOrderListener
import com.bumptech.glide.Glide
import com.belrerel.retrofit.entity.Order

/**
 * 我的订单
 */
class MyOrderAdapter(
    private val context: Context,
    private var list: MutableList<Order>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setOnMyOrderListener is called, and until then every click handler does
     * nothing. The handlers read this field when clicked, so a listener set after binding still
     * receives clicks from rows already on screen.
     */
    private var onMyOrderListener: OnMyOrderListener? = null

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; the two
     * values only need to differ from each other.
     */
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any code other than the two known types falls through to the order-row layout, so
        // onCreateViewHolder never returns null.
        val holder: RecyclerView.ViewHolder = if (viewType == TYPEH_LIST_ITEM) {
            // 创建显示需要的 layout
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.adapter_my_order, parent, false)
            ListItemHolder(itemView)
        } else if (viewType == TYPEH_EMPTY) {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            EmptyHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.adapter_my_order, parent, false)
            ListItemHolder(itemView)
        }
        return holder
    }

    /**
     * Holders keep no view references, so each bind finds its views again with findViewById. Rows
     * are recycled, so any view property that the chosen status branch leaves unset keeps the
     * value from that row's earlier bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListItemHolder) {
            // 数据的绑定显示
            val item: Order? = list?.get(position)
            if (item == null) {
                return
            }

            val mTvOrderNumber =
                holder.itemView.findViewById<TextView>(R.id.tv_order_number)
            // Kotlin string concatenation prints a null orderNo as the text "null".
            mTvOrderNumber.text = "订单编号:" + item.orderNo
            val mTvWorksSize =
                holder.itemView.findViewById<TextView>(R.id.tv_works_size)
            // For example, length 50 and width 40 display as "50cm * 40cm".
            mTvWorksSize.text = "${item.length}cm * ${item.width}cm"

            val mTvActualPrice =
                holder.itemView.findViewById<TextView>(R.id.tv_actual_price)
            mTvActualPrice.text = "¥ " + item.oughtAmount

            val mTvWorksPrice =
                holder.itemView.findViewById<TextView>(R.id.tv_works_price)
            mTvWorksPrice.text = "¥ " + item.productPrice

            // A null or empty userName shows only the bracketed product name. userName "A" with
            // productName "B" shows "A《B》", and with no userName it shows "《B》".
            if (item.userName.isNullOrEmpty()) {
                val mTvWorksName =
                    holder.itemView.findViewById<TextView>(R.id.tv_works_name)
                mTvWorksName.text = "《" + item.productName + "》"
            } else {
                val mTvWorksName =
                    holder.itemView.findViewById<TextView>(R.id.tv_works_name)
                mTvWorksName.text = item.userName + "《" + item.productName + "》"
            }

            // Only codes 0 to 4 have a branch. Any other status matches nothing, so the status
            // text, buttons and pay label keep whatever the recycled row last showed.
            when (item.status) {
                // Status 3 shows trade_complete in grey. The cancel button is relabelled
                // delete_order in red, and the confirm button is labelled chain_pay.
                3 -> {
                    val mTvOrderStatus =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_status)
                    mTvOrderStatus.text = context.resources.getString(R.string.trade_complete)
                    mTvOrderStatus.setTextColor(
                        context.resources.getColor(
                            R.color.color_9B9B9B
                        )
                    )

                    val mLlOrderBottom =
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_order_bottom)
                    mLlOrderBottom.visibility = View.VISIBLE

                    val mTvCancelOrder =
                        holder.itemView.findViewById<TextView>(R.id.tv_cancel_order)
                    mTvCancelOrder.visibility = View.VISIBLE
                    mTvCancelOrder.text = context.getString(R.string.delete_order)

                    val mTvPayText = holder.itemView.findViewById<TextView>(R.id.tv_pay_text)
                    mTvPayText.text = "已付金额:"

                    mTvCancelOrder.setTextColor(context.resources.getColor(R.color.color_E31629))
                    mTvCancelOrder.setBackgroundResource(R.drawable.bg_e31629_stroke_10)

                    val mTvOrderConfirm =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_confirm)
                    mTvOrderConfirm.text = context.getString(R.string.chain_pay)

                    // Only in status 3 can the confirm button be disabled. When isChain is true
                    // it is disabled and drawn grey; otherwise it is enabled and drawn blue.
                    if (item.isChain) {
                        mTvOrderConfirm.isEnabled = false
                        mTvOrderConfirm.setTextColor(
                            context.resources.getColor(
                                R.color.color_9B9B9B
                            )
                        )
                        mTvOrderConfirm.setBackgroundResource(R.drawable.bg_9b9b9b_stroke_10)
                    } else {
                        mTvOrderConfirm.isEnabled = true
                        mTvOrderConfirm.setTextColor(
                            context.resources.getColor(
                                R.color.color_3D96FF
                            )
                        )
                        mTvOrderConfirm.setBackgroundResource(R.drawable.bg_3d96ff_stroke_10)
                    }
                }
                // Status 2 is laid out the same as status 1 except for the already_send status
                // text. Only the confirm button, labelled confirm_receipt, is shown.
                2 -> {
                    val mTvOrderStatus =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_status)
                    mTvOrderStatus.text = context.resources.getString(R.string.already_send)

                    mTvOrderStatus.setTextColor(
                        context.resources.getColor(
                            R.color.color_E31629
                        )
                    )


                    val mTvOrderConfirm =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_confirm)
                    mTvOrderConfirm.text = context.resources.getString(R.string.confirm_receipt)

                    val mLlOrderBottom =
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_order_bottom)
                    mLlOrderBottom.visibility = View.VISIBLE

                    val mTvCancelOrder =
                        holder.itemView.findViewById<TextView>(R.id.tv_cancel_order)
                    // INVISIBLE hides the cancel button but keeps its space in the bottom bar, so
                    // the confirm button stays in the same place as in statuses 0 and 3.
                    mTvCancelOrder.visibility = View.INVISIBLE

                    val mTvPayText = holder.itemView.findViewById<TextView>(R.id.tv_pay_text)
                    mTvPayText.text = "已付金额:"

                    mTvOrderConfirm.isEnabled = true
                    mTvOrderConfirm.setTextColor(context.resources.getColor(R.color.white))

                    mTvOrderConfirm.setBackgroundResource(R.drawable.bg_74d6c1_10)
                }
                // Status 1 shows wait_receipt in red, hides the cancel button and shows an enabled
                // confirm_receipt button.
                1 -> {
                    val mTvOrderStatus =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_status)
                    mTvOrderStatus.text = context.resources.getString(R.string.wait_receipt)
                    mTvOrderStatus.setTextColor(
                        context.resources.getColor(
                            R.color.color_E31629
                        )
                    )

                    val mTvOrderConfirm =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_confirm)
                    mTvOrderConfirm.text = context.resources.getString(R.string.confirm_receipt)

                    val mTvPayText = holder.itemView.findViewById<TextView>(R.id.tv_pay_text)
                    mTvPayText.text = "已付金额:"

                    val mLlOrderBottom =
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_order_bottom)
                    mLlOrderBottom.visibility = View.VISIBLE

                    val mTvCancelOrder =
                        holder.itemView.findViewById<TextView>(R.id.tv_cancel_order)
                    mTvCancelOrder.visibility = View.INVISIBLE

                    mTvOrderConfirm.isEnabled = true
                    mTvOrderConfirm.setTextColor(context.resources.getColor(R.color.white))

                    mTvOrderConfirm.setBackgroundResource(R.drawable.bg_74d6c1_10)
                }
                // Status 4 hides the whole bottom bar, so neither button can be tapped. The amount
                // label changes to the amount-due wording used by status 0.
                4 -> {
                    val mTvOrderStatus =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_status)
                    mTvOrderStatus.text = context.resources.getString(R.string.already_cancel)

                    val mTvPayText = holder.itemView.findViewById<TextView>(R.id.tv_pay_text)
                    mTvPayText.text = "应付金额:"

                    mTvOrderStatus.setTextColor(
                        context.resources.getColor(
                            R.color.color_9B9B9B
                        )
                    )

                    val mLlOrderBottom =
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_order_bottom)
                    mLlOrderBottom.visibility = View.INVISIBLE
                }
                // Status 0 is the only branch that shows cancel_order on the cancel button, in
                // grey on a light background. The confirm button reads now_pay_money.
                0 -> {
                    val mTvOrderStatus =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_status)
                    mTvOrderStatus.text = context.resources.getString(R.string.wait_pay)
                    mTvOrderStatus.setTextColor(
                        context.resources.getColor(
                            R.color.color_E31629
                        )
                    )

                    val mTvOrderConfirm =
                        holder.itemView.findViewById<TextView>(R.id.tv_order_confirm)
                    mTvOrderConfirm.text = context.resources.getString(R.string.now_pay_money)

                    val mLlOrderBottom =
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_order_bottom)
                    mLlOrderBottom.visibility = View.VISIBLE

                    val mTvCancelOrder =
                        holder.itemView.findViewById<TextView>(R.id.tv_cancel_order)
                    mTvCancelOrder.visibility = View.VISIBLE
                    mTvCancelOrder.text = context.getString(R.string.cancel_order)
                    val mTvPayText = holder.itemView.findViewById<TextView>(R.id.tv_pay_text)
                    mTvPayText.text = "应付金额:"
                    mTvCancelOrder.setTextColor(context.resources.getColor(R.color.color_9B9B9B))
                    mTvCancelOrder.setBackgroundResource(R.drawable.bg_f0f0f0_10)

                    mTvOrderConfirm.isEnabled = true
                    mTvOrderConfirm.setTextColor(context.resources.getColor(R.color.white))

                    mTvOrderConfirm.setBackgroundResource(R.drawable.bg_74d6c1_10)
                }
            }

            // The same button reads delete_order in status 3 and cancel_order in status 0, and
            // both call onCancelOrder. The listener has to use item.status to tell the two apart.
            // The handler is attached on every bind, so a recycled row reports the order it shows
            // now.
            holder.itemView.findViewById<TextView>(R.id.tv_cancel_order)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (onMyOrderListener != null) {
                            onMyOrderListener?.onCancelOrder(item)
                        }
                    }
                })

            // Whatever its label, the confirm button always calls onOrderPay. A disabled view does
            // not fire its click listener, so no call arrives for a status 3 order whose isChain
            // is true.
            holder.itemView.findViewById<TextView>(R.id.tv_order_confirm)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (onMyOrderListener != null) {
                            onMyOrderListener?.onOrderPay(item)
                        }
                    }
                })

            // A tap anywhere on the row's main layout reports the whole order through onOrderItem.
            holder.itemView.findViewById<LinearLayout>(R.id.ll_order_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (onMyOrderListener != null) {
                            onMyOrderListener?.onOrderItem(item)
                        }
                    }
                })

            val mIvWorksIcon = holder.itemView.findViewById<ImageView>(R.id.iv_works_icon)

            // Glide loads the image asynchronously and shows the light placeholder drawable both
            // while loading and when loading fails. A new load into a recycled ImageView replaces
            // that view's earlier request.
            Glide.with(context)
                .load(item.mainImageAli)
                .placeholder(R.drawable.bg_f0f0f0_10)
                .error(R.drawable.bg_f0f0f0_10)
                .into(mIvWorksIcon)

        } else if (holder is EmptyHolder) {
            // This is the only change to the placeholder row; it has no data and no click
            // handling.
            val mLlEmptyLayout = holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout)
            mLlEmptyLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returns 1 for an empty or null list so that the placeholder row appears, which means the
     * count is never 0. A list of 3 orders returns 3.
     */
    override fun getItemCount(): Int {
        return if (list.isNullOrEmpty()) {
            1
        } else {
            list?.size!!
        }
    }

    /**
     * Uses the same condition as getItemCount, so every position maps to exactly one type: all
     * order rows, or one empty row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list.isNullOrEmpty()) {
            TYPEH_EMPTY
        } else {
            TYPEH_LIST_ITEM
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it become
     * visible here after the next notify. The full refresh covers switching between the
     * placeholder and real rows.
     */
    fun addListData(list: MutableList<Order>?) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Appending needs an existing non-null list. If the adapter's list is null, the new orders are
     * dropped, and addListData must be used first.
     */
    fun addLoadListData(list: MutableList<Order>?) {
        // Read before adding, when a non-empty list's count equals its size and so marks where the
        // new rows begin.
        val start = itemCount
        if (this.list != null && list != null) {
            val wasEmpty = this.list!!.isEmpty() // the placeholder row was showing
            this.list?.addAll(list)
            // With 10 orders and 5 appended, start is 10 and rows 10 to 14 are announced. An empty
            // list would give a start of 1 from the placeholder, so that case redraws everything
            // instead.
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(start, list.size)
        }
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun setOnMyOrderListener(listener: OnMyOrderListener) {
        this.onMyOrderListener = listener
    }

    /**
     * Both holders are bare wrappers with no fields; the type is used only to choose the branch in
     * onBindViewHolder.
     */
    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
