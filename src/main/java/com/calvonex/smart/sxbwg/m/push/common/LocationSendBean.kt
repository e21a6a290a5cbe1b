/*
 * Carries one location report: a list of beacons plus device, motion and tag values, all held as
 * mutable strings.
 */
package com.calvonex.smart.sxbwg.m.push.common

data class LocationSendBean(
        var beacon: List<LocationBeaconBean>,
        var p: String,
        var phone_model: String,
        var unique_deviceno: String,
        var angle: String,
        var move_num: String,
        var move_type: String,
        var user_tags: String)
