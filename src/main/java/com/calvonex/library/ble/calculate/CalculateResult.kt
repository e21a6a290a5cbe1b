/*
 * Holds one positioning result: beacon number, averaged RSSI and averaged distance.
 */
package com.calvonex.library.ble.calculate

data class CalculateResult(var num:Int=-1,var rssi:Int=-80,var distance:Double=8.0)
