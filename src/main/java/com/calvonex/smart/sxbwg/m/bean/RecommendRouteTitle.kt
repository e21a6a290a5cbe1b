/*
 * Plain, non-Serializable summary of one recommended route and its exhibit count.
 */
package com.calvonex.smart.sxbwg.m.bean

data class RecommendRouteTitle(
  var road_id: Int,
  var road_name: String,
  var desc: String,
  var desc_2: String,
  var exhibit_count: Int,
  var visit_time: String
)
