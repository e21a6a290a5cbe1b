/*
 * Groups title, list_img, url and an Int exhibit_room_id with a nested list of QingTongListBean
 * entries.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QingtongBean(
    var title: String,
    var list_img: String,
    var url: String,
    var exhibit_room_id: Int,
    var exhibit_list: List<QingTongListBean>
)
