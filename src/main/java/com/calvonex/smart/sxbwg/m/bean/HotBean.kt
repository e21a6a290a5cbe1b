/*
 * One list entry whose ids and like count stay plain strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class HotBean(
        var list_img: String,
        var title:String,
        var exhibit_id: String,
        var exhibit_room_id: String,
        var like_num: String
)
