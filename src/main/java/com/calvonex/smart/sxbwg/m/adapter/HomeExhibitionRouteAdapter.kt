/*
 * Binds each exhibition-route item into a row of the layout passed as resId. BaseQuickAdapter
 * calls convert for every row it shows, which loads the list image through Glide and fills in the
 * title and like count.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.ExhibitRoomRoute
import com.calvonex.smart.sxbwg.m.utils.ImageTool

/**
 * 主页展览路线适配器
 */
class HomeExhibitionRouteAdapter(var resId: Int) : BaseQuickAdapter<ExhibitRoomRoute, BaseViewHolder>(resId) {

    override fun convert(holder: BaseViewHolder, item: ExhibitRoomRoute) {
        val ctx = holder.itemView.context
        val imageView = holder.itemView.findViewById<ImageView>(R.id.img)
        // The URL comes from ImageTool.getUrl with list_img and the fixed arguments 2 and 7. The
        // route placeholder shows until the load ends, and DiskCacheStrategy.ALL keeps both the
        // fetched and the resized image on disk.
        Glide.with(ctx)
                .load(ImageTool.getUrl(item.list_img, 2, 7))
                .placeholder(R.drawable.ic_default_exhibition_route)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        holder.setText(R.id.title, item.title)
        holder.setText(R.id.likeTx, item.like_num)
    }
}
