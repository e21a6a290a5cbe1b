/*
 * Banner image loader that does a Glide load with the img_def_zixun placeholder and clips each
 * image to rounded corners of radius pixels. Because radius is a var read on every display call, a
 * changed value applies to later loads.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.sxbwg.m.R
import com.youth.banner.loader.ImageLoader

class RoundImageHolder(var radius: Int) : ImageLoader() {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        Glide.with(context)
            .load(path)
            .placeholder(R.drawable.img_def_zixun)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
            .into(imageView)
    }
}
