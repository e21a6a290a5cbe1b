/*
 * Shows QingTongExhibitBean items as tiles, each with an HTML-rendered title and a square image
 * loaded through ImageTool. Tapping a tile opens PlayerActivity for that item's exhibit_id. The
 * adapter is built without data, so items must be supplied later through the base adapter.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.QingTongExhibitBean
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import org.jetbrains.anko.internals.AnkoInternals

class QingTongListAdapter(resId: Int) : BaseQuickAdapter<QingTongExhibitBean, BaseViewHolder>(resId) {
    var resId = resId

    override fun convert(holder: BaseViewHolder, item: QingTongExhibitBean) {
        // The context comes from the row view, so nothing here depends on the adapter's own
        // context.
        val ctx = holder.itemView.context
        holder.getView<TextView>(R.id.title).setTextFromHtml(item.title)
        // DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk, so tiles
        // scrolled back into view load from cache.
        Glide.with(ctx)
                .load(ImageTool.getUrl(item.squar_list_img, 2, 4))
                .placeholder(R.drawable.ic_square_placeholder_large)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemView.findViewById<ImageView>(R.id.img))
        holder.itemView.setOnClickListener {
            AnkoInternals.internalStartActivity(ctx, PlayerActivity::class.java, arrayOf(PlayerActivity.ID to item.exhibit_id))
        }
    }
}
