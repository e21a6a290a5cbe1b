/*
 * Passes the photo picker's image requests to Glide through one shared instance that getInstance
 * returns, and the private constructor keeps it the only one. Every load starts from
 * Glide.with(context). getCacheBitmap is the only call that waits for its result.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The photo picker's image loading, through Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val INSTANCE = GlideEngine()

        fun getInstance(): GlideEngine = INSTANCE
    }

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
        // asBitmap decodes a single frame, so the GIF is shown still.
        Glide.with(context).asBitmap().load(gifUri).into(imageView)
    }

    override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context).asGif().load(gifUri).into(imageView)
    }

    /**
     * get() waits until the decode finishes, so Glide expects this to be called off the main
     * thread. A failed load makes get() throw.
     */
    override fun getCacheBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap =
            Glide.with(context).asBitmap().load(uri).submit(width, height).get()
}
