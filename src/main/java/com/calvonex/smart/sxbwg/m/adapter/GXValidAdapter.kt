/*
 * Binds Valid entries to rows with a cover image and a title, using the same view ids as
 * GXExpireAdapter, but builds the image URL through ImageTool.getUrl rather than by adding a base
 * URL.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.Valid
import com.calvonex.smart.sxbwg.m.utils.ImageTool

class GXValidAdapter(resId: Int, var datas: List<Valid>) : BaseQuickAdapter<Valid, BaseViewHolder>(resId, datas.toMutableList()) {

    init {
        // Clicks on the image are routed to the base adapter's child-click listener.
        addChildClickViewIds(R.id.iv_item_company)
    }
    override fun convert(helper: BaseViewHolder, item: Valid) {
        // default_img goes through toString, so a null value reaches getUrl as the text "null"
        // rather than as null.
        Glide.with(context).load(ImageTool.getUrl(item.default_img.toString(), 1, 3))
                .apply(RequestOptions().placeholder(R.drawable.img_def_class)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(helper.getView<ImageView>(R.id.iv_item_company))
        helper.setText(R.id.tv_title_company_item, item.title)
    }
}
