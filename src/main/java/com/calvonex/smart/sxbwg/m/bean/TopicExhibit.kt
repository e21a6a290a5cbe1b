/*
 * Turns a themed-exhibition exhibit record into the shared list display object. The display object
 * carries the full image address, the like count as text, the floor, and the exhibit's x/y
 * position.
 */
package com.calvonex.smart.sxbwg.m.bean

import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG

/**
 * 主题展览或展览室藏品
 */
data class TopicExhibit(val title: String,
                        val floor_num: Int,
                        val x: Int,
                        val y: Int,
                        val list_img: String,
                        val exhibit_id: Int,
                        val like_num: Int
) {

    // 列表中对象转展示Vo
    fun transformVO(): TopicListVO {
        // The like count is converted to text. list_img is appended straight onto
        // BASE_URL_ORIGIN_IMG with no separator added, so any slash must already be in one of the
        // two parts.
        return TopicListVO(title = title, imgPath = "${BASE_URL_ORIGIN_IMG}$list_img",
                likeNum = like_num.toString(), id = exhibit_id, floor = floor_num,
                x = x, y = y)
    }

    companion object {

        /**
         * Gives one display object per input, in the same order. An empty input list gives an
         * empty result.
         */
        fun transformList(dataList: List<TopicExhibit>): List<TopicListVO> {
            val list = mutableListOf<TopicListVO>()
            dataList.forEach { item ->
                list.add(item.transformVO())
            }
            return list
        }
    }
}
