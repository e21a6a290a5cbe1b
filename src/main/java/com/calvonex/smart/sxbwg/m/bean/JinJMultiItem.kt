/*
 * Row model for a multi-type list adapter: type picks the row kind, while valid and expire are
 * nullable payloads.
 */
package com.calvonex.smart.sxbwg.m.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class JinJMultiItem(
    var type: Int,
    var valid: Valid?,
    var expire: Expire?
) : MultiItemEntity {
    companion object {
        //有效标题
        val VALID_HEAD = 0
        //失效标题
        val EXPIRE_HEAD = 1
        //有效内容
        val VALID_TYPE = 2
        //失效内容
        val EXPIRE_TYPE = 3
        //线
        val LINE_TYPE = 4
    }

    /**
     * The adapter reads type here to choose a layout.
     */
    override val itemType: Int
        get() = type
}
