/*
 * Holds one aid-keyed item with title, date range, image, address and two urls.
 */
package com.calvonex.smart.sxbwg.m.bean

data class MsgBeanP(
    var aid: Int,
    var title: String,
    var start_date: String,
    var end_date: String,
    var list_img: String,
    var address: String,
    var url: String,
    var sign_in_url: String
)
