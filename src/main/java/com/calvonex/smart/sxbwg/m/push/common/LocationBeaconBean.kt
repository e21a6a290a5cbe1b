package com.calvonex.smart.sxbwg.m.push.common

/**
 * 蓝牙beacon Bean
 */
data class LocationBeaconBean(var autonum: Int, var rssi: Int)
