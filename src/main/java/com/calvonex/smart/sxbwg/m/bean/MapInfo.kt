package com.calvonex.smart.sxbwg.m.bean

/**
 * 地图信息
 * @param floor_num    int  是  楼层编号
 * @param width    int  是 地图截图 宽度
 * @param height    int  是 地图截图  高度
 */
data class MapInfo(
    var floor_num: Int,
    var width: Int,
    var height: Int
)
