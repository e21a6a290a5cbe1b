/*
 * Recommended route entry whose exhibit id and like count are kept as strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class RecommandRoute(
    var list_img: String,
    var title: String,
    var exhibit_id: String,
    var like_num: String
)
