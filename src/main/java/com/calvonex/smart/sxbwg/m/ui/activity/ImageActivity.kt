/*
 * Full-screen image viewer that pages through image paths passed in the URLS extra, starting at
 * the POS index. Each page prefixes its path with BASE_URL_ORIGIN_IMG, loads it with Glide into an
 * ImageView, and gives it PhotoViewAttacher zoom. The attacher is refreshed once the drawable
 * arrives. The adapter keeps every ImageView it creates in a SparseArray by position, so returning
 * to a page reuses that view instead of loading the image again. Tapping the photo or the close
 * button ends the activity.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_image.*
import uk.co.senab.photoview.PhotoViewAttacher

class ImageActivity : BaseActivity() {
    companion object {
        val URLS = "ImageActivity:URLS"
        val POS = "ImageActivity:POSITION"
    }

    var pos = 0

    var images: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        StatusBarUtil.setColorNoTranslucent(this,resources.getColor(R.color.black_bg))

        // The starting page defaults to 0 when POS is absent.
        pos= intent.getIntExtra(POS, 0)
        // A missing list is treated as empty.
        images.addAll(intent.getStringArrayListExtra(URLS) ?: emptyList())
        // finish() does not return, so the rest of onCreate still runs with an adapter of zero
        // pages.
        if (images.isEmpty()) finish()
        close.setOnClickListener {
            finish()
        }
        mViewPager.adapter = ViewPageAdapter(this, images)
        // This is set after the adapter is attached so that the pager has pages to select.
        mViewPager.currentItem = pos
    }

    inner class ViewPageAdapter(
        val context: Context,
        val images: List<String>) : PagerAdapter() {
        /**
         * The cache is sized to the image count, and entries are only added, never removed.
         */
        var cacheView: SparseArray<ImageView>? = SparseArray(images.size)
        /**
         * instantiateItem returns the view itself, so the page key and the view are compared
         * directly.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        override fun getCount(): Int = images.size
        /**
         * The view is only detached from the pager; the cache keeps it for reuse.
         */
        override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
            if(v is View) {
                container.removeView(v)
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view: ImageView?
            if(cacheView?.get(position) == null){
                view =  ImageView(context)
                val photoViewAttacher = PhotoViewAttacher(view)
                Glide.with(context).load(BASE_URL_ORIGIN_IMG + images[position])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(object : DrawableImageViewTarget(view) {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            super.onResourceReady(resource, transition)
                            // The attacher is refreshed to match the newly set drawable's size.
                            photoViewAttacher.update()
                        }
                    })
                // A tap on the photo closes the viewer, the same as the close button.
                photoViewAttacher.setOnPhotoTapListener { _, _, _ ->
                    (context as Activity).finish()
                }
                cacheView?.put(position,view)
            }else{
                view = cacheView?.get(position)
            }
            // A view taken from the cache is attached again here.
            container.addView(view)
            return view!!
        }
    }
}
