/*
 * Supplies ViewPager pages, each a single ImageView that Glide loads from the matching mData
 * element. instantiateItem returns the view itself as the page key, and isViewFromObject compares
 * against it by equality. destroyItem removes the view from both the container and mViews.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.calvonex.smart.sxbwg.m.R

class JoinUsImageAdapter() : PagerAdapter() {

    private val mViews = SparseArray<View>()

    private lateinit var mData: List<Any>
    private lateinit var mContext: Context

    /**
     * Only this constructor sets mData and mContext, and both getCount and instantiateItem need
     * them.
     */
    constructor(mData: List<Any>, mContext: Context) : this() {
        this.mData = mData
        this.mContext = mContext
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ImageView)
        mViews.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // The view is inflated without a parent and then added to the container explicitly below.
        val imageView: ImageView =
            LayoutInflater.from(mContext).inflate(R.layout.item_join_us_image,null) as ImageView

        Glide.with(mContext).load(mData[position]).into(imageView)

        container.addView(imageView)

        // Pages are kept by position until destroyed, so getViews reaches the views currently built.
        mViews.put(position,imageView)

        return imageView
    }

    /**
     * Returns the live SparseArray rather than a copy, so callers see pages as they are added and
     * destroyed.
     */
    fun getViews(): SparseArray<View> {
        return mViews
    }

}
