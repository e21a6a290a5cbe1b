package com.calvonex.library.ble

import org.altbeacon.beacon.Beacon

/**
 * Subclasses decide which scanned beacons pass, and may return the input unchanged.
 */
abstract class BasicBeacons {
    abstract fun filter(): List<Beacon>
}
