/*
 * Shows the picked image files followed by one add cell, with at most nine cells in all. mList is
 * the caller's own list: a delete tap removes the file from it directly. A tap on the add cell
 * only calls the listener given to setOnAddClickListener, so adding files and notifying the
 * adapter are left to the caller. getItemCount and getItemViewType together decide whether the add
 * cell appears and where it sits.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvonex.smart.sxbwg.m.R
import java.io.File

class ImageSelectAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val ITEM_TYPE_IMAGE = 1
    private val ITEM_TYPE_ADD = 2
    /**
     * This cap counts the add cell. With fewer than nine files, the add cell follows them. With
     * nine or more files, only the first nine files appear and there is no add cell.
     */
    private val MAX_ITEM_COUNT = 9
    private lateinit var mContext: Context
    private lateinit var mList :MutableList<File>
    private var mOnAddClickListener: (() -> Unit)? = null

    /**
     * Build the adapter through this constructor. The empty primary constructor leaves mContext
     * and mList unset, so the first count or bind would throw.
     */
    constructor(mContext: Context, mList: MutableList<File>) : this() {
        this.mContext = mContext
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_IMAGE) {
            val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.item_image_select, parent, false)
            return ImageViewHolder(itemView)
        }
        if (viewType == ITEM_TYPE_ADD) {
            val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.item_image_add, parent, false)
            return AdderViewHolder(itemView)
        }
        // getItemViewType returns only the two types above, so this fallback just gives an image
        // cell.
        val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.item_image_select, parent, false)
        return ImageViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ImageViewHolder){
            Glide.with(mContext).load(mList[position]).into(holder.ivPhoto!!)
            holder.ivDelete?.setOnClickListener {
                // layoutPosition is read when the tap happens, not taken from position, because
                // earlier deletions shift rows without rebinding them.
                val layoutPosition = holder.layoutPosition
                mList.removeAt(layoutPosition)
                notifyItemRemoved(layoutPosition)
                // The count stays at 9 when the add cell (or a tenth file) moves into the last place.
                if (mList.size >= MAX_ITEM_COUNT - 1) notifyItemInserted(MAX_ITEM_COUNT - 1)
            }
        }
        if(holder is AdderViewHolder){
            holder.ivAdd?.setOnClickListener {
                mOnAddClickListener?.invoke()
            }
        }

    }

    override fun getItemCount(): Int {
        // Example: 3 files give 4 cells, with the add cell at position 3. 9 files give 9 cells and
        // no add cell.
        return if (mList.size < MAX_ITEM_COUNT) mList.size + 1 else MAX_ITEM_COUNT
    }

    //判断条目类型
    override fun getItemViewType(position: Int): Int {
        // The add cell is the position right after the last file. With nine or more files, that
        // position lies past the count and is never requested.
        return if (position == mList.size) ITEM_TYPE_ADD else ITEM_TYPE_IMAGE
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPhoto: ImageView? = itemView.findViewById(R.id.ivPhoto)
        var ivDelete: ImageView? = itemView.findViewById(R.id.ivDelete)
    }

    inner class AdderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivAdd: ImageView? = itemView.findViewById(R.id.ivAdd)
    }

    public fun setOnAddClickListener(l: () -> Unit) {
        mOnAddClickListener = l
    }
}
