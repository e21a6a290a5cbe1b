// Stand-in replacement for BaseRecyclerViewAdapterHelper 3.x's BaseMultiItemQuickAdapter, written for this
// project from the app's calls: subclasses pass a list of MultiItemEntity items, register
// addItemType(type, layoutResId) in init, and read holder.itemViewType in convert. Each row's view type is
// its item's itemType and its layout the one registered for that type.
package com.chad.library.adapter.base

import android.util.SparseIntArray
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: List<T>? = null) :
    BaseQuickAdapter<T, VH>(0, data) {

    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, @LayoutRes layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    override fun getItemLayoutId(viewType: Int): Int {
        val layoutId = layouts.get(viewType, 0)
        check(layoutId != 0) { "No layout added with addItemType for item type $viewType" }
        return layoutId
    }
}
