package com.calvonex.library.ble.config

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

/**
 * Builds the filter chain for one ranging result; BleManager calls filter() on what this returns.
 * A fun interface, so a lambda can be passed.
 */
fun interface BasicConfigFactory {
    fun getBeacons(list: List<Beacon>): BasicBeacons
}
