package com.calvonex.smart.sxbwg.m.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.bean.RecommandRoute
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import org.jetbrains.anko.startActivity

/**
 * 展厅详情推荐展品适配器: binds each card as HomeRecommendRouteAdapter does, and a tapped card opens its exhibit.
 */
class ExhibitionDetailAdapter(resId: Int) : HomeRecommendRouteAdapter(resId) {

    override fun convert(holder: BaseViewHolder, item: RecommandRoute) {
        super.convert(holder, item)
        holder.itemView.setOnClickListener {
            holder.itemView.context.startActivity<PlayerActivity>(PlayerActivity.ID to item.exhibit_id)
        }
    }
}
