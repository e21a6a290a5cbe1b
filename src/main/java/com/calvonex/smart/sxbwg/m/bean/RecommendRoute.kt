/*
 * Pairs a cabinet marker list with a route list and implements java.io.Serializable.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class RecommendRoute(
    var cabinet_list: List<MapMarker>,
    var route_list: List<RouteList>
) : Serializable
