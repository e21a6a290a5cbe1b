package com.calvonex.library.ble.observer

import org.altbeacon.beacon.Beacon

/**
 * Global registry, like PlayerStateObserver. Listeners live in a static set for the whole
 * process, so each must be unregistered or it stays referenced.
 */
class BleObserver {
    companion object {
        /**
         * Registering the same listener twice has no effect and dispatch order is unspecified.
         * BleManager notifies on the main thread, so register and unregister there too.
         */
        private val listeners: HashSet<OnBleChangeListener> = HashSet()

        @JvmStatic
        fun registerBleChangeListener(listener: OnBleChangeListener) {
            listeners.add(listener)
        }

        @JvmStatic
        fun unregisterBleChangeListener(listener: OnBleChangeListener) {
            listeners.remove(listener)
        }

        @JvmStatic
        fun notifyRawBeacons(beacons: List<Beacon>) {
            // Iterates a copy, so a listener may unregister itself inside its callback.
            listeners.toList().forEach {
                it.onRawBeaconsReceived(beacons)
            }
        }

        @JvmStatic
        fun notifyFilteredBeacons(beacons: List<Beacon>) {
            listeners.toList().forEach {
                it.onFilteredBeaconsReceived(beacons)
            }
        }

        @JvmStatic
        fun notifyPositionSucceed(num: Int, rssi: Int, distance: Double) {
            listeners.toList().forEach {
                it.onPositioningSucceed(num, rssi, distance)
            }
        }
    }
}
