/*
 * A plain record of title, list image and url; unlike the online item types it is not
 * Serializable.
 */
package com.calvonex.smart.sxbwg.m.bean

data class NewsOnLineBean(
    var title:String,
    var list_img:String,
    var url:String
)
