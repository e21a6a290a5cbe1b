package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * 设备信息
 * @param major   major  int 是 major
 * @param minor   minor  int 是 minor
 * @param status   status  int 是 iBeacon状态
 * @param rssi    是  信号强度
 * @param distance double 是 距离
 */
data class MapDeviceInfo(
    var major: Int,
    var minor: Int,
    var status: Int,
    var rssi: Int,
    var distance: Double
) : Serializable
