/*
 * Keeps only beacons whose estimated distance is strictly below maxDistance. A beacon at exactly
 * the limit is dropped, and the order is unchanged.
 */
package com.calvonex.library.ble.filter

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

class DistanceFilter(private var mBeacons: BasicBeacons,private val maxDistance:Double) : BasicBeacons() {

    override fun filter(): List<Beacon> {
        return mBeacons.filter().filter {
            it.distance < maxDistance
        }
    }
}
