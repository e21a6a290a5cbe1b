/*
 * Data holder for a category id, name and default image, all nullable.
 */
package com.calvonex.smart.sxbwg.m.bean

data class AcClassifyBean(
    var cid: Int?,
    var cname: String?,
    var default_img: String?
)
