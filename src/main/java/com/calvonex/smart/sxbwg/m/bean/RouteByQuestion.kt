/*
 * Bundles a visit_hour string, a road image and a RecommendRouteExhibit list into one record.
 */
package com.calvonex.smart.sxbwg.m.bean

data class RouteByQuestion(var visit_hour:String,var road_img:String,var exhibit_list:List<RecommendRouteExhibit>)
