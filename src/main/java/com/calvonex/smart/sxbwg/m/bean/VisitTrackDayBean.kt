/*
 * Groups a url and date with a list of ExhibitList entries, each pairing an exhibit_id with its
 * list_img.
 */
package com.calvonex.smart.sxbwg.m.bean

/**
 * 参观轨迹
 */
data class VisitTrackDayBean(
    var url: String,
    var date: String,
    var exhibit_list: List<ExhibitList>
) {
    data class ExhibitList(
        var exhibit_id: Int,
        var list_img: String
    )
}
