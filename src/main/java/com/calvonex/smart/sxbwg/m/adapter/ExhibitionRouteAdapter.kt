/*
 * Shows ExhibitionRoute items as selectable rows, each with an image and title. Only the row whose
 * position equals selectPosition gets a white background, and every other row is transparent. A
 * click stores the row's position and redraws the whole list so the highlight moves, and callers
 * read the choice through getselectPosition. Construction passes null as data, so items are
 * supplied later through the base adapter.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.graphics.Color
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.ExhibitionRoute

class ExhibitionRouteAdapter(var resId: Int) : BaseQuickAdapter<ExhibitionRoute, BaseViewHolder>(resId,null) {

        /**
         * Starts at 0, so the first row is highlighted before any click.
         */
        private var selectPosition = 0

        override fun convert(holder: BaseViewHolder, item: ExhibitionRoute) {

            holder.apply {
                val context = itemView.context
                val img = itemView.findViewById<ImageView>(R.id.img)
                val content = itemView.findViewById<ConstraintLayout>(R.id.itemPanel)
                Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.list_img)
                        .placeholder(R.drawable.ic_default_circle)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(img)
                setText(R.id.title, item.title)


                if (layoutPosition == selectPosition){
                    content.setBackgroundColor(Color.WHITE)
                }else{
                    content.setBackgroundColor(Color.TRANSPARENT)
                }

                itemView.setOnClickListener {
                    // notifyDataSetChanged rebinds every row, so the row that was white is reset
                    // to transparent in its own convert call.
                    selectPosition = layoutPosition
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Returns the last clicked position, or 0 if no row has been clicked.
         */
        fun getselectPosition(): Int {
            return selectPosition
        }

}
