// Stand-in replacement for BaseRecyclerViewAdapterHelper's MultiItemEntity, written for this project from
// the app's calls: items implement it with `override val itemType`, and BaseMultiItemQuickAdapter picks
// each row's layout from it.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
