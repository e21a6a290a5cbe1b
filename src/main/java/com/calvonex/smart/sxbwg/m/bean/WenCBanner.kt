/*
 * Pairs a nullable wenchuang_id with a non-null list_img string, compared by value.
 */
package com.calvonex.smart.sxbwg.m.bean

data class WenCBanner(
    var wenchuang_id: Int?,
    var list_img: String
)
