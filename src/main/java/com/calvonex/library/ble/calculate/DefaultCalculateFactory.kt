/*
 * Turns successive scans into a steadier nearest-beacon decision. Each call appends the first
 * beacon of its list to a window kept across calls. Once five samples are held, an id seen at
 * least three times is reported with its averaged RSSI and distance. Otherwise the default result
 * comes back.
 */
package com.calvonex.library.ble.calculate

import android.util.SparseArray

import org.altbeacon.beacon.Beacon

class DefaultCalculateFactory : BasicCalculateFactory {
    private val operationBeacons = mutableListOf<Beacon>()
    private var maxBeaconNum = -1

    override fun calculate(beacons: List<Beacon>): CalculateResult {
        if (beacons.isNotEmpty())
            // Index 0 is the strongest beacon when the list comes through SortFilter. An empty
            // scan adds nothing.
            operationBeacons.add(beacons[0])
        // Over the last five samples, report the beacon that was nearest at least three times
        if (operationBeacons.size == 5) {
            val array = SparseArray<Int>(5)
            operationBeacons.forEach {
                val beaconNum = it.id3.toInt()
                if (array[beaconNum] != null) {
                    array.put(beaconNum, array[beaconNum]+1)
                } else
                    array.put(beaconNum, 1)
            }
            val size = array.size()
            var maxNum = 0
            for (i in 0 until size) {
                if (maxNum <= array.valueAt(i))
                    maxNum = array.valueAt(i)
            }
            // Five samples let at most one id reach three, so ties cannot occur. For example, ids
            // 3,3,5,3,7 give maxNum 3 for id 3.
            if (maxNum >= 3) {
                val index: Int = array.indexOfValue(maxNum)
                maxBeaconNum = array.keyAt(index)
                var distance = 0.0
                var rssi = 0
                operationBeacons.forEach {
                    if (it.id3.toInt() == maxBeaconNum) {
                        distance += it.distance
                        rssi += it.rssi
                    }
                }
                // Dropping only the oldest sample slides the window, so the next call decides
                // again.
                operationBeacons.removeAt(0)
                return CalculateResult(maxBeaconNum, rssi/maxNum, distance/maxNum)
            }else{
                // With no majority, the two oldest samples go, so two more calls are needed before
                // the next decision.
                operationBeacons.removeAt(0)
                operationBeacons.removeAt(0)
            }
        }
        // num -1 means no decision on this call.
        return CalculateResult()
    }
}
