/*
 * Data holder for one activity's ids, title, image, URLs and string flags; being Serializable lets
 * it go into a Bundle or Intent extra.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class ActParam(
    var cid: String,
    var aid: String,
    var title: String,
    var default_img: String,
    var url: String,
    var third_url: String,
    var if_third_url:String,
    var if_commentcate:String
) : Serializable
