/*
 * Serializable exhibition preview entry with an id, a title, an image and two nullable URLs.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class Expire(
    var aid: Int,
    var title: String?,
    var default_img: String?,
    var third_url: String?,
    var url: String?
) : Serializable//展览预告
