// Stand-in replacement for BaseRecyclerViewAdapterHelper's OnItemClickListener, written for this project
// from the app's calls: adapter.setOnItemClickListener { adapter, view, position -> }, where position is
// the item's index in adapter.data (header rows not counted).
package com.chad.library.adapter.base.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun interface OnItemClickListener {
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
