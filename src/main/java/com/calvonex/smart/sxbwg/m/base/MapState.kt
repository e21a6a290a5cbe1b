/*
 * Stores the receiver as lastNum, the map's last locating beacon number.
 */
package com.calvonex.smart.sxbwg.m.base

fun Int.setLastNum() {
    lastNum = this
}
