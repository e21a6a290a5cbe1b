/*
 * Feeds a banner with plain image URLs. Each page is a bare ImageView made in code that fills its
 * parent, and each bind loads that page's URL string through Glide.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import hd.smart.banner.BannerAdapter

class ImageAdapter(imageUrls: List<String>) : BannerAdapter<String, ImageAdapter.ImageHolder>(imageUrls as MutableList<String>) {
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is always the ImageView built in onCreateHolder, so this cast holds.
         */
        var imageView = view as ImageView
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        // Glide.with(view) ties the request to the page's view, and loading into a reused
        // ImageView cancels any earlier request still aimed at it.
        Glide.with(holder.itemView)
            .load(data)
            .into(holder.imageView)
    }
}
