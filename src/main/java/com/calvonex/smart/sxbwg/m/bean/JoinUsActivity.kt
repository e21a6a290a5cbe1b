/*
 * One join-us activity entry: title, default_img and url, all non-null strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class JoinUsActivity(
    var title: String,
    var default_img: String,
    var url: String
)
