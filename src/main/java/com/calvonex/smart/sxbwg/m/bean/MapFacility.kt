package com.calvonex.smart.sxbwg.m.bean

/**
 * 设施
 * @param id         是  设施id
 * @param title     title String 是 设施名称
 * @param poi_img    String  是 POI图片地址
 * @param x        double  是 位置坐标x
 * @param y        double  是  位置坐标y
 */
data class MapFacility(
    var id: Int,
    var title: String,
    var poi_img: String,
    var x: Double,
    var y: Double
)
