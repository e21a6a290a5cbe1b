package com.calvonex.smart.sxbwg.m.push.common

/**
 * 地图推送
 */
data class LocationPushContent(
    var map_id: String,
    var is_on_road: String,
    var point: MutableList<LocationPoint>,
    var is_autonum_change: String,
    var jj_autonum: String,
    var near_autonum: String,
    var new_near_autonum: String,
    var is_auto_play: String,
    var exhibition_map_id_dsp: String,
    var exhibition_map_id_wx: String,
    var exhibition_map_id_cp: String,
    var exhibition_map_id_dlj: String
)
