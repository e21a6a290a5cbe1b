/*
 * Holds one banner's image, page link, title, and start and end dates as strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class BannerList(
    var list_img: String,
    var html_url: String,
    var title: String,
    var start_date: String,
    var end_date: String
)
