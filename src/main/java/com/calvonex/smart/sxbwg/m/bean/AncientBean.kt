/*
 * Data holder for an item with an id, title, third_url, app title and a list of Children.
 */
package com.calvonex.smart.sxbwg.m.bean

data class AncientBean(
    var aid: Int,
    var title: String,
    var third_url: String,
    var children: List<Children>,
    var app_title: String
)
