/*
 * Shows each ExhibitWenChuang as a circular image and its title. The layout id is given to the
 * base adapter and also kept in resId.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.ExhibitWenChuang

class ExhibitDetailWenChuangAdapter(resId: Int) : BaseQuickAdapter<ExhibitWenChuang, BaseViewHolder>(resId) {

    /**
     * Copy of the constructor's layout id. convert never reads it.
     */
    var resId: Int = resId

    override fun convert(holder: BaseViewHolder, item: ExhibitWenChuang) {
        holder.itemView.apply {
            val img = this.findViewById<ImageView>(R.id.img)
            // The URL is BASE_URL_ORIGIN_IMG plus list_img. DiskCacheStrategy.ALL caches both the
            // source data and the decoded image.
            Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.list_img)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_circle))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(img)
            holder.setText(R.id.title, item.title)
        }
    }
}
