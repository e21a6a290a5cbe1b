/*
 * Every field is nullable, so readers must handle a missing title, price, list_img or
 * wenchuang_id.
 */
package com.calvonex.smart.sxbwg.m.bean

data class WenCSubData(
    var title: String?,
    var price: String?,
    var list_img: String?,
    var wenchuang_id: Int?
)
