/*
 * Data class wrapping one is_collected value, held as a String rather than an Int.
 */
package com.calvonex.smart.sxbwg.m.bean

data class CollectionP(
    var is_collected: String,
)
