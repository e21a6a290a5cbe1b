/*
 * Holds one wenchuang item's two titles, list image and String id; Serializable.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class ExhibitWenChuang(
        var title: String,
        var second_title: String,
        var list_img: String,
        var wenchuang_id: String
) : Serializable
