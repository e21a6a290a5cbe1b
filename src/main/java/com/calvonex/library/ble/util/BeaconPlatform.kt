package com.calvonex.library.ble.util

/**
 * Main-thread executor of the beacon results: the same one that the player library posts through.
 */
typealias BeaconPlatform = com.calvonex.frame.player.library.utils.Platform
