/*
 * Keeps beacons with RSSI strictly above minRssi. With -80, a reading of exactly -80 is dropped.
 */
package com.calvonex.library.ble.filter

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

class RssiFilter(private var mBeacons: BasicBeacons, private val minRssi: Int) : BasicBeacons() {

    override fun filter(): List<Beacon> {
        return mBeacons.filter().filter { it.rssi > minRssi }
    }
}
