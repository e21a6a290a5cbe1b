/*
 * Holds the is_collected and is_liked states as strings rather than booleans.
 */
package com.calvonex.smart.sxbwg.m.bean

data class CollectGive(
    var is_collected: String,
    var is_liked: String
)
