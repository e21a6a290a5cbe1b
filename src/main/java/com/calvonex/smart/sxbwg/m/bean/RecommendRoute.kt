package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * Serializing this also needs every MapMarker and RouteList element to be Serializable.
 */
data class RecommendRoute(
    var cabinet_list: List<MapMarker>,
    var route_list: List<RouteList>
) : Serializable
