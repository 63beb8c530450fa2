/*
 * Shows a list of image URLs through Glide with rounded corners, using one row layout for every
 * entry. hasVisible is fixed at construction and acts as an edit mode: it decides whether the
 * delete label appears and whether row taps reach onUpload. Taps on the delete label pass the
 * bound position to onDelete. The adapter never changes the list itself, so the listener's owner
 * has to handle any edits.
 */
package com.zentemex.chain.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentemex.chain.R
import com.zentemex.chain.action.OnUploadListener
import com.zentemex.chain.widget.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 上传照片
 */
class UploadAdapter(
    private val context: Context?,
    private var list: ArrayList<String>?,
    private var hasVisible: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onUploadListener: OnUploadListener? = null

    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_upload_layout, parent, false)
        return ListItemHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val url: String? = list?.get(position)
        if (url != null) {
            // The placeholder and the error image are both iv_add_image, so a row shows that
            // drawable while loading or after a failed load.
            val options: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10)).centerInside()
                .placeholder(R.drawable.iv_add_image).error(R.drawable.iv_add_image)
                .transform(GlideRoundTransform(context, 10))
            val ivUploadImg = holder.itemView.findViewById<ImageView>(R.id.iv_upload_img)
            Glide.with(context!!).load(url).apply(options).into(ivUploadImg)
            // The delete label appears only for a non-empty URL in edit mode; both branches set
            // visibility because holders are recycled.
            if (url.isNotEmpty() && hasVisible) {
                val tvDelete = holder.itemView.findViewById<TextView>(R.id.tv_delete)
                tvDelete.visibility = View.VISIBLE
            } else {
                val tvDelete = holder.itemView.findViewById<TextView>(R.id.tv_delete)
                tvDelete.visibility = View.GONE
            }
            // In edit mode a tap reports the row's URL, even an empty one; outside edit mode taps
            // do nothing.
            holder.itemView.setOnClickListener {
                if (hasVisible) {
                    onUploadListener?.onUpload(url)
                }
            }
            val tvDelete = holder.itemView.findViewById<TextView>(R.id.tv_delete)
            tvDelete.setOnClickListener {
                onUploadListener?.onDelete(position)
            }
        }
    }

    /**
     * One row for each URL, with no extra add or placeholder row.
     */
    override fun getItemCount(): Int = list?.size!!

    fun setOnUploadListener(listener: OnUploadListener) {
        this.onUploadListener = listener
    }
}
