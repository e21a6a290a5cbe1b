/*
 * Data class pairing two mutable Int fields, is_collected and is_liked, with value-based equality.
 */
package com.calvonex.smart.sxbwg.m.bean

data class CollectOrLikeBean(var is_collected: Int,var is_liked: Int)
