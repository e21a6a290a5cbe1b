/*
 * Drops beacons whose third identifier, read as an integer, appears in nums. The remaining beacons
 * keep their order.
 */
package com.calvonex.library.ble.filter

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

class BeaconsFilter(private var mBeacons: BasicBeacons, private val nums: List<Int>) : BasicBeacons() {

    override fun filter(): List<Beacon> {
        val filterBeacons = mBeacons.filter()
        return filterBeacons.filterNot {
            (nums.contains(it.id3.toInt()))
        }
    }
}
