/*
 * Pairs a floor number with a RouteInfo list; Java serialization also needs each RouteInfo to be
 * Serializable.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class RouteList(var floor_num: Int, var route_info: List<RouteInfo>) : Serializable
