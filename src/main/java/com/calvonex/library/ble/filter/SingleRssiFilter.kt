/*
 * Applies a per-beacon RSSI threshold, looked up in sa by the third identifier. Ids absent from sa
 * get threshold 0, so such a beacon passes only with a positive RSSI.
 */
package com.calvonex.library.ble.filter

import android.util.SparseArray

import com.calvonex.library.ble.BasicBeacons

import org.altbeacon.beacon.Beacon

class SingleRssiFilter(private var mBeacons: BasicBeacons, private val sa: SparseArray<Int>) : BasicBeacons() {

    override fun filter(): List<Beacon> {
        val filterBeacons = mBeacons.filter()
        return filterBeacons.filter loop@{
            val filterRssi = sa[it.id3.toInt(), 0]
            return@loop it.rssi > filterRssi
        }
    }
}
