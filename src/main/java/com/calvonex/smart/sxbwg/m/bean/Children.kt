/*
 * Holds an entry's aid, title, url and an integer is_list value.
 */
package com.calvonex.smart.sxbwg.m.bean

data class Children(
    var aid: Int,
    var title: String,
    var url: String,
    var is_list: Int
)
