/*
 * Recommended exhibit holding relic, cid and url, all as non-null strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class RecommendExhibitBean(
    var relic: String,
    var cid: String,
    var url: String
)
