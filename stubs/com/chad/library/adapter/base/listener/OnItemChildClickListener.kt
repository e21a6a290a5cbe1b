// Stand-in replacement for BaseRecyclerViewAdapterHelper's OnItemChildClickListener, written for this
// project from the app's calls: adapter.setOnItemChildClickListener { adapter, view, position -> } for the
// views named with addChildClickViewIds; position is the item's index in adapter.data.
package com.chad.library.adapter.base.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
