package com.calvonex.smart.sxbwg.m.utils.transfrom

import android.view.View
import com.calvonex.smart.sxbwg.m.ui.manager.GalleryLayoutManager

/**
 * Index strip: the centred item is full size and opaque, its neighbours smaller and fainter.
 */
class ExhibitListIndexScaleTransformer : GalleryLayoutManager.ItemTransformer {

    override fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float) {
        val distance = Math.min(1f, Math.abs(fraction))
        val scale = 1f - 0.3f * distance
        item.pivotX = item.width / 2f
        item.pivotY = item.height / 2f
        item.scaleX = scale
        item.scaleY = scale
        item.alpha = 1f - 0.5f * distance
    }
}
