/*
 * Serializable record of an exhibit's id, list image and title.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class Collect(
    var exhibit_id: Int,
    var list_img: String,
    var title: String
): Serializable
