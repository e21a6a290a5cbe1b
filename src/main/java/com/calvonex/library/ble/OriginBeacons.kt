/*
 * Pass-through BasicBeacons whose filter() returns the wrapped list unchanged.
 */
package com.calvonex.library.ble

import org.altbeacon.beacon.Beacon

class OriginBeacons(private val beacons: List<Beacon>) : BasicBeacons() {
    override fun filter(): List<Beacon> {
        return beacons
    }
}
