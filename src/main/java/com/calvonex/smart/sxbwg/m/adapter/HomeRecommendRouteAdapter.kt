/*
 * Binds recommended-route items into rows of the layout resId. convert loads the list image, sets
 * the like count and hands the title to setTextFromHtml. The class is open, so a subclass may
 * override convert for another row style.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.RecommandRoute
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml

/**
 * 主页推荐路线适配器
 */
open class HomeRecommendRouteAdapter(var resId: Int) : BaseQuickAdapter<RecommandRoute, BaseViewHolder>(resId) {

    override fun convert(holder: BaseViewHolder, item: RecommandRoute) {
        val ctx = holder.itemView.context
        val imageView = holder.itemView.findViewById<ImageView>(R.id.img)
        // The address is BASE_URL_ORIGIN_IMG with list_img appended as it stands, so list_img is
        // taken as a path under that base. DiskCacheStrategy.ALL caches both the fetched and the
        // resized image.
        Glide.with(ctx)
                .load(BASE_URL_ORIGIN_IMG + item.list_img)
                .placeholder(R.drawable.ic_default_recommend_route)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        holder.setText(R.id.likeTx, item.like_num)
        holder.getView<TextView>(R.id.title).setTextFromHtml(item.title)
    }
}
