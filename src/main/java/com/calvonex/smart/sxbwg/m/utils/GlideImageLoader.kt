/*
 * Banner image loader that lets Glide load any path or resource into the ImageView, showing the
 * img_def_zixun drawable while the image loads.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.calvonex.smart.sxbwg.m.R
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        Glide.with(context)
            .load(path)
            .placeholder(R.drawable.img_def_zixun)
            .into(imageView)
    }
}
