/*
 * Binds HotBean items into rows of the layout resId and makes each row open a detail screen when
 * tapped. The type given at construction picks the screen for every row: 1 opens
 * ExhibitionDetailActivity for the item's exhibit room, and any other value opens PlayerActivity
 * for the item's exhibit.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.HotBean
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml
import com.calvonex.smart.sxbwg.m.ui.activity.ExhibitionDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import org.jetbrains.anko.startActivity

/**
 * "特别推荐"类适配器
 */
class HotAdapter(var resId: Int, var type: Int) : BaseQuickAdapter<HotBean, BaseViewHolder>(resId) {
    override fun convert(holder: BaseViewHolder, item: HotBean) {
        val ctx = holder.itemView.context
        holder.getView<TextView>(R.id.title).setTextFromHtml(item.title)
        holder.setText(R.id.likeTx, item.like_num)
        val imageView = holder.itemView.findViewById<ImageView>(R.id.img)
        // Glide's default disk caching applies here, and the large square placeholder shows until
        // the image arrives.
        Glide.with(ctx)
                .load(BASE_URL_ORIGIN_IMG + item.list_img)
                .placeholder(R.drawable.ic_square_placeholder_large)
                .into(imageView)

        // 点击跳转展厅或展品详情
        holder.itemView.setOnClickListener {
            // The listener is set again on every bind and replaces the old one, so a recycled row
            // opens the item it now shows. Example: with type 1 and exhibit_room_id 5, a tap opens
            // the exhibition detail with ID 5 and the row's title.
            if (type == 1) {
                ctx.startActivity<ExhibitionDetailActivity>(ExhibitionDetailActivity.ID to item.exhibit_room_id,
                        ExhibitionDetailActivity.TITLE to item.title)
            } else {
                // Only exhibit_id is passed, so the player gets no title.
                ctx.startActivity<PlayerActivity>(PlayerActivity.ID to item.exhibit_id)
            }
        }
    }
}
