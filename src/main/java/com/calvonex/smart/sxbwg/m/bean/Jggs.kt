/*
 * Only cname may be null; default_img and the MeseumBean list cannot.
 */
package com.calvonex.smart.sxbwg.m.bean

data class Jggs(
    var cname: String?,
    var default_img: String,
    var data: List<MeseumBean>
)
