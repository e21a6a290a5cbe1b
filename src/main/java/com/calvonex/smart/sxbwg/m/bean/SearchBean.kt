/*
 * Read-only val properties hold a title, list image, integer type_id and type string.
 */
package com.calvonex.smart.sxbwg.m.bean

data class SearchBean(
        val title: String,
        val list_img: String,
        val type_id: Int,
        val type: String
)
