/*
 * Shows a seller's works in a RecyclerView, one row per SellBean, or a single placeholder row when
 * the list is null or empty. getItemCount and getItemViewType apply the same emptiness test, so
 * onCreateViewHolder inflates either the sale row layout or the empty layout and onBindViewHolder
 * fills that row. Each sale row's labels, colours, backgrounds and status icon are chosen from the
 * bean's type, status, orderStatus and priceType codes. Its three click targets pass the bound
 * bean to the registered OnMySellListener. addListData replaces the list and addLoadListData
 * appends to it, and each then notifies the adapter so rows are rebound.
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
import com.zentemex.chain.action.OnMySellListener
import com.bumptech.glide.Glide
import com.belrerel.retrofit.entity.SellBean

/**
 * The adapter stores the list reference it is given, not a copy, so appending through
 * addLoadListData also grows the caller's list.
 */
class MySellAdapter constructor(
    private val context: Context,
    private var list: MutableList<SellBean?>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setOnMySellListener is called; every click handler below calls it with ?., so
     * clicks before then do nothing.
     */
    private var onMySellListener: OnMySellListener? = null
    /**
     * View-type codes: getItemViewType returns only these two, and onCreateViewHolder compares
     * against them.
     */
    private var TYPEH_LIST_ITEM = 1
    private var TYPEH_EMPTY = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPEH_LIST_ITEM) {
            holder = ListItemHolder(LayoutInflater.from(context).inflate(R.layout.adapter_my_sell, parent, false))
        } else if (viewType == TYPEH_EMPTY) {
            holder = EmptyHolder(
                LayoutInflater.from(context).inflate(R.layout.adapter_empty_layout, parent, false)
            )
        } else {
            // An unrecognised view type falls back to the sale row layout, so every type except
            // the empty code gets a ListItemHolder.
            holder = ListItemHolder(LayoutInflater.from(context).inflate(R.layout.adapter_my_sell, parent, false))
        }
        return holder
    }

    /**
     * Rows are recycled, so any view a branch below does not set keeps whatever a previously bound
     * bean put there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListItemHolder -> {
                val item = list?.get(position)
                // A null entry binds nothing, so its recycled row keeps the previous bean's text,
                // image and click listeners.
                if (item != null) {
                    // Size reads as length then width: length 50 and width 40 give "50cm * 40cm".
                    holder.itemView.findViewById<TextView>(R.id.tv_works_size).text =
                        item.length.toString() + "cm * " + item.width.toString() + "cm"
                    holder.itemView.findViewById<TextView>(R.id.tv_works_price).text =
                        "¥ " + item.price.toString()
                    // priceType "1" labels the price as negotiable and "2" as a fixed price; any
                    // other value leaves tv_price_state as it was.
                    when (item.priceType) {
                        "1" ->
                            holder.itemView.findViewById<TextView>(R.id.tv_price_state).text =
                                "议价"

                        "2" ->
                            holder.itemView.findViewById<TextView>(R.id.tv_price_state).text =
                                "一口价"
                    }
                    // With no username the title is just the name in title brackets, e.g.
                    // "《Spring》"; otherwise the username is prefixed directly with no separator.
                    if (item.username.isNullOrEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.tv_works_name).text =
                            "《" + item.name + "》"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_works_name).text =
                            item.username + "《" + item.name + "》"
                    }
                    //点击作品整个
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_sell_layout).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            // The listener field is read when the click happens, so a listener
                            // registered after binding still receives it; the bean is the one
                            // captured at the last bind of this row.
                            onMySellListener?.onSellItem(item)
                        }
                    })
                    //点击上架下架按钮
                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // tv_shelf_status is relabelled below by type and status (list,
                                // delist, resubmit or view order), yet it always reports
                                // onSelfButton, so the listener must inspect the bean to tell
                                // which action was meant.
                                onMySellListener?.onSelfButton(item)
                            }
                        })
                    //点击查看详情
                    holder.itemView.findViewById<TextView>(R.id.tv_look_result)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Among the handled branches, only type "1" with status "3" makes
                                // tv_look_result visible, so in practice this fires for rejected
                                // works.
                                onMySellListener?.onLookMore(item)
                            }
                        })
                    // type picks the row's overall state: "2" sold, "1" not listed, "0" listed;
                    // any other value skips this whole block, leaving the shelf and approval views
                    // from the previous binding.
                    when (item.type) {
                        "2" -> {
                            // Sold rows show the expected split amount, e.g. a waitAmount of 120
                            // ends the text with "120元".
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_text).text =
                                "已出售 " + "预计可分账金额:" + item.waitAmount.toString() + "元"
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_text).setTextColor(
                                context.resources.getColor(R.color.color_74d6c1)
                            )
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                .setBackgroundResource(R.drawable.bg_74d6c1_stroke_10)
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_status).text =
                                "查看订单"
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                .setTextColor(context.resources.getColor(R.color.color_74d6c1))
                            // A sold row has no result link, and its shelf button becomes a
                            // view-order button.
                            holder.itemView.findViewById<TextView>(R.id.tv_look_result).visibility =
                                View.GONE
                            // Both icons are fetched before the switch whether or not orderStatus
                            // matches; the pending icon goes with status 1 and the check icon with
                            // 2 and 3.
                            val drawableSelected = context.resources.getDrawable(R.drawable.iv_selected_icon)
                            val drawableApplyIng = context.resources.getDrawable(R.drawable.iv_apply_ing)
                            // orderStatus is matched as an integer, unlike the string codes
                            // elsewhere; a value outside 1–3 leaves the approval label, colour and
                            // icon from the previous binding.
                            when (item.orderStatus) {
                                1 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "待发货"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_F7B500))
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawableApplyIng, null, null, null)
                                    // compoundDrawablePadding takes raw pixels, so this 5px gap's
                                    // physical size varies with screen density.
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }

                                2 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "已发货"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_74d6c1))
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawableSelected, null, null, null)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }

                                // Status 3 is styled exactly like 2, differing only in its label
                                // text.
                                3 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "交易完成"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_74d6c1))
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawableSelected, null, null, null)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }
                            }
                        }

                        "1" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_text).text = "未上架"
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_text).setTextColor(
                                context.resources.getColor(R.color.color_E31629)
                            )
                            // For unlisted works, status is the review state: "0" under review,
                            // "1" and "2" approved, "3" rejected; "1" and "2" render identically,
                            // and any other value leaves the approval and button views as before.
                            when (item.status) {
                                "0" -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "审核中"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_F7B500))
                                    // While under review the button sits on a grey background;
                                    // approved and rejected states switch to the teal one.
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                        .setBackgroundResource(R.drawable.bg_c8c8c8_10)
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status).text =
                                        "上架"
                                    holder.itemView.findViewById<TextView>(R.id.tv_look_result).visibility =
                                        View.GONE
                                    val drawable = context.resources.getDrawable(R.drawable.iv_apply_ing)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }

                                "1" -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "审核已通过"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_74d6c1))
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                        .setBackgroundResource(R.drawable.bg_74d6c1_10)
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status).text =
                                        "上架"
                                    holder.itemView.findViewById<TextView>(R.id.tv_look_result).visibility =
                                        View.GONE
                                    val drawable = context.resources.getDrawable(R.drawable.iv_selected_icon)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }

                                "2" -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "审核已通过"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_74d6c1))
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                        .setBackgroundResource(R.drawable.bg_74d6c1_10)
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status).text =
                                        "上架"
                                    holder.itemView.findViewById<TextView>(R.id.tv_look_result).visibility =
                                        View.GONE
                                    val drawable = context.resources.getDrawable(R.drawable.iv_selected_icon)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }

                                "3" -> {
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text =
                                        "审核未通过"
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setTextColor(context.resources.getColor(R.color.color_E31629))
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                        .setBackgroundResource(R.drawable.bg_74d6c1_10)
                                    // This is the only branch that shows the reason link, which is
                                    // why every other handled branch sets it GONE explicitly for
                                    // recycled rows.
                                    holder.itemView.findViewById<TextView>(R.id.tv_look_result).visibility =
                                        View.VISIBLE
                                    holder.itemView.findViewById<TextView>(R.id.tv_look_result).text =
                                        "查看原因"
                                    holder.itemView.findViewById<TextView>(R.id.tv_shelf_status).text =
                                        "重新提交"
                                    val drawable = context.resources.getDrawable(R.drawable.iv_tips_icon)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                        .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                                    holder.itemView.findViewById<TextView>(R.id.tv_approval_status).compoundDrawablePadding =
                                        5
                                }
                            }
                        }

                        "0" -> {
                            // A listed item shows no approval label, icon or result link.
                            holder.itemView.findViewById<TextView>(R.id.tv_approval_status).text = ""
                            // Clearing all four compound drawables removes an icon a recycled row
                            // may still hold from a sold or unlisted binding.
                            holder.itemView.findViewById<TextView>(R.id.tv_approval_status)
                                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            holder.itemView.findViewById<TextView>(R.id.tv_look_result).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_text).text = "上架中"
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_text).setTextColor(
                                context.resources.getColor(R.color.color_74d6c1)
                            )
                            // A listed row's button turns amber and offers delisting.
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_status)
                                .setBackgroundResource(R.drawable.bg_f7b500_10)
                            holder.itemView.findViewById<TextView>(R.id.tv_shelf_status).text =
                                "下架"
                        }
                    }
                    // The image loads for every non-null bean whatever its type; one grey drawable
                    // serves as both the loading placeholder and the error fallback, and into() on
                    // a recycled ImageView replaces that view's earlier request.
                    Glide.with(context).load(item.mainImageAli).placeholder(R.drawable.bg_f0f0f0_10)
                        .error(R.drawable.bg_f0f0f0_10)
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_works_icon))
                }
            }

            is EmptyHolder -> {
                // The placeholder row sets only this container visible; it carries no data and no
                // listeners.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        // A null or empty list still reports one item so the placeholder has a position: an empty
        // list gives 1, a list of 10 gives 10.
        return if (list == null || list!!.isEmpty()) 1 else list!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Uses the same test as getItemCount, so the lone position of an empty list is the empty
        // type and every position of a non-empty list is the sale type.
        return if (list == null || list!!.isEmpty()) TYPEH_EMPTY else TYPEH_LIST_ITEM
    }

    /**
     * Neither holder caches child views, so onBindViewHolder looks each child up with findViewById
     * on every bind.
     */
    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //添加列表
    fun addListData(listBean: MutableList<SellBean?>?) {
        /**
         * Passing null or an empty list switches the adapter to the placeholder row; a full
         * refresh is used because both the count and the view types may change.
         */
        list = listBean
        notifyDataSetChanged()
    }

    //添加列表
    fun addLoadListData(listBean: MutableList<SellBean?>?) {
        // Read before addAll: for a non-empty list this equals its size and so is the first
        // inserted position, e.g. 10 existing plus 5 new gives notifyItemRangeInserted(10, 5).
        val currentSize = itemCount
        // If the adapter's list is null, the page is dropped, so addListData must set a list
        // first; a null page changes nothing.
        if (list != null && listBean != null) {
            val wasEmpty = list!!.isEmpty() // the placeholder row was showing
            list!!.addAll(listBean)
            // From an empty list, itemCount counted the placeholder as 1 and that row's type
            // changes, so a full refresh rebuilds all rows instead of a range insert; an empty
            // page on a non-empty list notifies an insert of zero items.
            if (wasEmpty) notifyDataSetChanged() else notifyItemRangeInserted(currentSize, listBean.size)
        }
    }

    fun setOnMySellListener(onMySellListener: OnMySellListener) {
        // Replaces any earlier listener, and rows already bound use the new one at once because
        // their click handlers read this field when clicked.
        this.onMySellListener = onMySellListener
    }
}
