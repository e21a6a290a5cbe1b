/*
 * Serializable holder of an integer aid plus nullable title, image and URLs.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class Valid(
    var aid: Int,
    var title: String?,
    var default_img: String?,
    var third_url: String?,
    var url: String?
) : Serializable
