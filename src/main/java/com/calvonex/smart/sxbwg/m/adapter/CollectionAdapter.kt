/*
 * Shows each Collect in a BaseQuickAdapter row as a title and an image. The image URL is
 * BASE_URL_ORIGIN_IMG followed by list_img.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.Collect

class CollectionAdapter(layoutResId: Int, data: List<Collect>) :
        BaseQuickAdapter<Collect, BaseViewHolder>(layoutResId, data.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: Collect) {
        helper.setText(R.id.tvTitle, item.title)
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.list_img).into(helper.getView<ImageView>(R.id.iv))
    }
}
