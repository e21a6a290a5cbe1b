/*
 * Binds related cultural-product entries to rows showing price, name and image. Only the image
 * view is registered as a child click target. Taps on it go to whatever child-click listener the
 * host sets on the adapter, and no navigation happens here.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.Relatived
import com.calvonex.smart.sxbwg.m.utils.ImageTool

//文创大类推荐

class WenCRecommendAdapter(layoutResId: Int, data: MutableList<Relatived>?) :
    BaseQuickAdapter<Relatived, BaseViewHolder>(layoutResId, data) {

    init {
        // Registering once in init covers every row the adapter creates. The host identifies the
        // row from the position passed to its child-click callback.
        addChildClickViewIds(R.id.iv_wenc_recommand_item)
    }

    override fun convert(helper: BaseViewHolder, item: Relatived) {
        helper.setText(R.id.tv_price_wenc_recommand, item.price)
        // A null title falls back to "文创产品", while price is set with no fallback.
        helper.setText(R.id.tv_name_wenc_recommand, item.title ?: "文创产品")

        // The large square placeholder shows while ImageTool's URL loads, and the decoded result
        // is cached on disk.
        Glide.with(context).load(ImageTool.getUrl(item.list_img.toString(), 1, 2))
            .apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_square_placeholder_large)
            )
            .into(helper.getView<ImageView>(R.id.iv_wenc_recommand_item))

    }


}
