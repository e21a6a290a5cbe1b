/*
 * Pairs an integer road_id with a road_name string; equality compares both fields.
 */
package com.calvonex.smart.sxbwg.m.bean

data class RouteMeet(var road_id: Int, var road_name: String)
