/*
 * Orders beacons strongest first by RSSI. The sort is stable, so equal readings keep their
 * incoming order.
 */
package com.calvonex.library.ble.filter

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

class SortFilter(private var mBeacons: BasicBeacons) : BasicBeacons() {

    override fun filter(): List<Beacon> {
        return mBeacons.filter().sortedByDescending { it.rssi }
    }
}
