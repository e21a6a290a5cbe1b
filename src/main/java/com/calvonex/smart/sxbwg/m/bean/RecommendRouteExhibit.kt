/*
 * Serializable record placing one route exhibit by floor and x/y coordinates.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * An omitted is_read defaults to 0 (not checked in), and an omitted device_info becomes a fresh
 * empty list.
 */
data class RecommendRouteExhibit(
  var know_id: String /*知盲道id*/,
  var title: String?,
  var floor_num: Int,
  var exhibit_id: String,
  var unlooked_poi_img: String /*知盲道标签*/,
  var looked_poi_img: String /*知盲道标签（打卡后）*/,
  var y: Double,
  var x: Double,
  var is_read: Int = 0 /*0 未打卡 1已打卡*/,
  var circle_list_limg: String?,
  var like_num: String? ,
  var device_info: MutableList<MapDeviceInfo> = mutableListOf()
):Serializable
