/*
 * Recommended item with nullable ids, title and image, two URLs and integer flags.
 */
package com.calvonex.smart.sxbwg.m.bean

data class RecommandBean(
    var cid: Int?,
    var aid: Int?,
    var title: String?,
    var default_img: String?,
    var url: String,
    var third_url: String,
    var if_third_url: Int,
    var if_commentcate: Int
)
