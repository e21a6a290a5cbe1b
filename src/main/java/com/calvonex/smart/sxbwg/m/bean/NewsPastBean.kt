/*
 * Same shape as NewsOnLineBean, but its link is named html_url, so the two types cannot be
 * swapped.
 */
package com.calvonex.smart.sxbwg.m.bean

data class NewsPastBean(
    var title:String,
    var list_img:String,
    var html_url:String
)
