/*
 * Shows each WenCSubData in a BaseQuickAdapter row with its title, its price and a list image. The
 * image URL is built by ImageTool.getUrl from list_img. The image is cached on disk as the decoded
 * resource and shows a default image while it loads.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.WenCSubData
import com.calvonex.smart.sxbwg.m.utils.ImageTool

/**
 * The caller's MutableList is handed to the base adapter without a copy here, so the caller and
 * the adapter share it.
 */
class CulturalAdapter(layoutResId: Int, data: MutableList<WenCSubData>) : BaseQuickAdapter<WenCSubData, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: WenCSubData) {
        helper.setText(R.id.tv_name_wenc_item, item.title)
        // price goes straight into setText, with no formatting or currency added.
        helper.setText(R.id.tv_price_wenc_item, item.price)
        Glide.with(context)
                .load(ImageTool.getUrl(item.list_img.toString(), 1, 2))
                .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.img_default_vedio))
                .into(helper.getView<ImageView>(R.id.iv_item_wenc))
    }
}
