/*
 * Feeds a banner whose pages come from BannerList items, and each page is inflated from
 * banner_image_title. The holder looks up the image, title and time views once per inflated page.
 * Each bind loads the item's image from BASE_URL_ORIGIN_IMG plus list_img into the image view.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.BannerList
import hd.smart.banner.BannerAdapter

class ImageTitleAdapter(mDatas: List<BannerList>) : BannerAdapter<BannerList, ImageTitleAdapter.ImageTitleHolder>(mDatas) {
    class ImageTitleHolder(view: View) : RecyclerView.ViewHolder(view){
        var imageView: ImageView
        var title: TextView
        var time: TextView
        init {
            imageView = itemView.findViewById(R.id.image)
            title = itemView.findViewById(R.id.bannerTitle)
            time = itemView.findViewById(R.id.bannerTime)
        }
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageTitleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_image_title, parent, false)
        return ImageTitleHolder(view)
    }

    override fun onBindView(holder: ImageTitleHolder, data: BannerList, position: Int, size: Int) {
        // Glide is bound to the page's context, and a new load into a reused image view replaces
        // any request still pending on it.
        Glide.with(holder.itemView.context).load(BASE_URL_ORIGIN_IMG + data.list_img).into(holder.imageView)
    }
}
