/*
 * Binds Expire entries to rows with a cover image and a title. The list given at construction is
 * copied into a mutable list for the base adapter, and taps on the image reach whoever set the
 * child-click listener.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.Expire

class GXExpireAdapter(resId: Int, var datas: List<Expire>) : BaseQuickAdapter<Expire, BaseViewHolder>(resId, datas.toMutableList()) {

    init {
        // Registering the image id routes its clicks to the base adapter's child-click listener
        // instead of the row's item click.
        addChildClickViewIds(R.id.iv_item_company)
    }

    override fun convert(helper: BaseViewHolder, item: Expire) {
        // The URL is BASE_URL_ORIGIN_IMG plus default_img; DiskCacheStrategy.RESOURCE stores only
        // the decoded image on disk, not the original download.
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.default_img)
                .apply(RequestOptions().placeholder(R.drawable.img_def_class)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(helper.getView<ImageView>(R.id.iv_item_company))
        helper.setText(R.id.tv_title_company_item, item.title)

        // A selected TextView is the state that marquee scrolling needs, if the layout sets that
        // ellipsize mode.
        helper.getView<TextView>(R.id.tv_title_company_item).isSelected = true
    }

}
