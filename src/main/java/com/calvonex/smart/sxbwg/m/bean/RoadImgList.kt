/*
 * Pairs a floor number with a road image string; marked Serializable.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class RoadImgList(var floor_num: Int, var road_img: String) : Serializable
