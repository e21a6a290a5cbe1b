/*
 * Binds QingTongListBean items to rows of an image and a title in the layout passed as resId. The
 * base adapter starts with null data, so the list is supplied later.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.QingTongListBean
import com.calvonex.smart.sxbwg.m.utils.ImageTool

class HomeExhibitionQingTongAdapter(var resId: Int) : BaseQuickAdapter<QingTongListBean , BaseViewHolder>(resId,null) {

    override fun convert(holder: BaseViewHolder, item: QingTongListBean) {

            holder.apply {
                itemView.apply {
                    val context = itemView.context
                    val img = itemView.findViewById<ImageView>(R.id.img)
                    // The URL comes from ImageTool.getUrl with list_img and two fixed numbers, and
                    // Glide caches both the download and the decoded image on disk.
                    Glide.with(context).load(ImageTool.getUrl(item.list_img,2,7))
                            .placeholder(R.drawable.ic_default_exhibition_route)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img)
                    // View has no setText, so this resolves to the BaseViewHolder from the outer
                    // apply.
                    setText(R.id.title, item.title)
                }
            }
    }

}
