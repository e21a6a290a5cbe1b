/*
 * Serializable record of one exhibition hall on a route, holding its floor, images and exhibit
 * list.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class ExhibitionRoute(
    var title: String,//展厅名称
    var exhibit_room_id: Int,
    var road_img: String,
    var list_img: String,// 列表图片
    var floor_num: Int,//楼层
    var exhibit_list: List<ExhibitionRouteExhibit> //展品列表
) : Serializable
