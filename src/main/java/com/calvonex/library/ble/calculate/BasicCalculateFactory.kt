package com.calvonex.library.ble.calculate

import org.altbeacon.beacon.Beacon

/**
 * Turns each filtered ranging result into a position; a result with num -1 means none yet.
 */
interface BasicCalculateFactory {
    fun calculate(beacons: List<Beacon>): CalculateResult
}
