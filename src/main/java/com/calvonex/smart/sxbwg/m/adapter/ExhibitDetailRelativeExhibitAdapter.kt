/*
 * Shows each RecommendExhibitBean as a circular image, loaded from its url, and a short title. The
 * layout id is passed to the base adapter and also kept in resId.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.GlideApp
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.RecommendExhibitBean

class ExhibitDetailRelativeExhibitAdapter(resId: Int) : BaseQuickAdapter<RecommendExhibitBean, BaseViewHolder>(resId) {
    /**
     * Copy of the constructor's layout id. The base adapter receives the same value.
     */
    var resId: Int = resId

    override fun convert(holder: BaseViewHolder, item: RecommendExhibitBean) {
        holder.itemView.apply {
            val img = this.findViewById<ImageView>(R.id.img)

            GlideApp.with(context).load(item.url)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_circle))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(img)

            // Only the text before the first "+" is shown. For example, "Bowl+Bronze" shows
            // "Bowl". With no "+", split returns one element and the whole relic string is shown.
            holder.setText(R.id.title, item.relic.split("+").first())
        }
    }
}
