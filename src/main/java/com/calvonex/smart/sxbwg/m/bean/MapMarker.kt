package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * 地图标记
 * @param exhibit_cabinet_id         是  展品柜id
 * @param x        double  是 位置坐标x
 * @param y        double  是   位置坐标y
 * @param floor_num   String  是 楼层编号
 * @param looked_poi_img    String  是 用户已浏览的POI图片地址
 * @param unlooked_poi_img    String  是 用户未浏览的POI图片地址
 * @param exhibit_list    array  是 展品
 * @param device_info  array  是 设备信息
 *
 */
data class MapMarker(
    var exhibit_cabinet_id: Int,
    var x: Double,
    var y: Double,
    var floor_num: String,
    var looked_poi_img: String,
    var unlooked_poi_img: String,
    var exhibit_list: List<ExhibitList>,
    var device_info: List<MapDeviceInfo>,
    var exhibit_room_id: Int,
    var is_read: Int
) : Serializable
