/*
 * Turns an exhibition-room record into the shared list display object, adding the image base URL
 * in front of the image path. Rooms carry no position, so x and y are always set to zero.
 */
package com.calvonex.smart.sxbwg.m.bean

import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG

/**
 * 主题展览 或 临时展览 展览室
 */
data class TopicExhibition(val list_img: String,
                           val title: String,
                           var exhibit_room_id: Int,
                           var like_num: String,
                           val floor_num: Int
) {

    // 列表中对象转展示Vo
    fun transformVO(): TopicListVO {
        // like_num is already text, so it is passed through unchanged. The room id fills the
        // generic id field.
        return TopicListVO(title = title, imgPath = "${BASE_URL_ORIGIN_IMG}$list_img",
                likeNum = like_num, id = exhibit_room_id, floor = floor_num, x = 0, y = 0)
    }

    companion object {

        /**
         * Keeps the input order, one result per room. An empty input gives an empty list.
         */
        fun transformList(dataList: List<TopicExhibition>): List<TopicListVO> {
            val list = mutableListOf<TopicListVO>()
            dataList.forEach { item ->
                list.add(item.transformVO())
            }
            return list
        }
    }
}
