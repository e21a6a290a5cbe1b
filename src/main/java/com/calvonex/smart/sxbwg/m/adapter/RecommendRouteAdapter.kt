/*
 * Binds each recommended-route exhibit into a row laid out from the constructor's resId. Each row
 * gets a circle image loaded by Glide from BASE_URL_ORIGIN_IMG plus the item's image path, an
 * HTML-formatted title, the like count and a divider line.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteExhibit
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml

class RecommendRouteAdapter(var resId: Int) :
    BaseQuickAdapter<RecommendRouteExhibit, BaseViewHolder>(resId){
    override fun convert(holder: BaseViewHolder, item: RecommendRouteExhibit) {
        with(holder.itemView){
            var img = findViewById<ImageView>(R.id.img)
            var tvTitle = holder.getView<TextView>(R.id.title)
            var viewLine = findViewById<TextView>(R.id.lineTx)
            Glide.with(this.context).load(BASE_URL_ORIGIN_IMG + item.circle_list_limg)
                .placeholder(R.drawable.ic_default_circle)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img)
            // A null title skips setTextFromHtml, so the view keeps whatever text it already
            // holds.
            item.title?.let { tvTitle.setTextFromHtml(it) }
            holder.setText(R.id.likeTx, item.like_num)
            // The divider is hidden only when the holder's layout position equals the item count.
            // Layout positions include any header rows, so with one header and 3 items the last
            // item sits at position 3 and loses its line.
            if (holder.layoutPosition == data.size){
                viewLine.visibility = View.GONE
            }else{
                viewLine.visibility = View.VISIBLE
            }
        }
    }

}
