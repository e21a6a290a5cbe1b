/*
 * One exhibition room route entry; all four fields, like_num included, are Strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class ExhibitRoomRoute(var list_img: String,//图片
                            var title: String,//标题
                            var exhibit_room_id: String,//展厅Id
                            var like_num: String//点赞数
)
