/*
 * Binds each RoomExhibit to a row built from the layout passed as resId, showing a round thumbnail
 * loaded by Glide and a row number. The list is handed to the BaseQuickAdapter base at
 * construction, and the base calls convert for each row it binds.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.RoomExhibit

class ExhibitListIndexAdapter(var resId: Int,datas:List<RoomExhibit>) : BaseQuickAdapter<RoomExhibit, BaseViewHolder>(resId,datas) {


        override fun convert(holder: BaseViewHolder, item: RoomExhibit) {

            holder.apply {
                itemView.findViewById<ImageView>(R.id.indexImg).apply {
                    // The URL is BASE_URL_ORIGIN_IMG followed by circle_list_limg;
                    // DiskCacheStrategy.ALL keeps both the downloaded and the decoded image on
                    // disk.
                    Glide.with(itemView.context).load(BASE_URL_ORIGIN_IMG + item.circle_list_limg)
                            .placeholder(R.drawable.ic_default_circle)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(this)
                }

                // layoutPosition counts from zero, so the first row shows 1 and the fifth shows 5;
                // the number comes from the row's position, not from the item.
                itemView.findViewById<TextView>(R.id.tvIndex).setText((layoutPosition + 1).toString())

            }

        }
}
