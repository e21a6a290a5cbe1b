package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * One point of a route's path on the floor map, in map pixels.
 */
data class RouteInfo(var x: Double, var y: Double) : Serializable
