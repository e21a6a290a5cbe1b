/*
 * Serializable pairing of a route's exhibit list with its road image list.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class RecommendRouteList(
  var exhibit_list: MutableList<RecommendRouteExhibit>,
  var road_img_list: MutableList<RoadImgList>
):Serializable
