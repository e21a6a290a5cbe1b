/*
 * Keeps beacons whose third identifier lies strictly between min and max. With min 2 and max 6,
 * ids 3 to 5 pass. The constructor takes max before min.
 */
package com.calvonex.library.ble.filter

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

class RangeFilter(private var mBeacons: BasicBeacons, private val max: Int,private val min:Int) : BasicBeacons() {

    override fun filter(): List<Beacon> {
        return mBeacons.filter().filter {
            val k = it.id3.toInt()
            (min + 1) <= k&&k<=(max-1)
        }
    }
}
