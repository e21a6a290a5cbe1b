/*
 * Shows each RoomExhibit as one large image built from BASE_URL_ORIGIN_IMG and bout_list_img. No
 * text is bound to the row.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.RoomExhibit

class ExhibitListBigImage(resId: Int, datas: MutableList<RoomExhibit>) : BaseQuickAdapter<RoomExhibit, BaseViewHolder>(resId, datas) {
    var resId: Int = resId
    override fun convert(helper: BaseViewHolder, item: RoomExhibit) {
        // Glide takes the row view's context here.
        val ctx = helper.itemView.context
        val img = helper.itemView.findViewById<ImageView>(R.id.imageView20)

        // The placeholder shows while the image loads. DiskCacheStrategy.ALL keeps both the source
        // data and the decoded result on disk.
        Glide.with(ctx)
            .load(BASE_URL_ORIGIN_IMG + item.bout_list_img)
            .placeholder(R.drawable.ic_default_exhibition_list_big_img)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(img)

    }
}
