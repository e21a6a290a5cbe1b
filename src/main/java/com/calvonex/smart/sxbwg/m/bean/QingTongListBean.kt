/*
 * Holds title and list_img strings plus exhibit_id, which is an Int here but a String in
 * QingTongExhibitBean.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QingTongListBean(
    var title: String,
    var list_img: String,
    var exhibit_id: Int
)
