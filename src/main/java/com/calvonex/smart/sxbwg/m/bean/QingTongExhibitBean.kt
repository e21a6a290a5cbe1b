/*
 * Holds title, exhibit_id and squar_list_img, all three kept as non-null strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class QingTongExhibitBean(
    var title: String,
    var exhibit_id: String,
    var squar_list_img: String
)
