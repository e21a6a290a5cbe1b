/*
 * Holds an exhibition room's Int id, list image and title; Serializable.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class ExhibitionCollect(
        var exhibit_room_id: Int,
        var list_img: String,
        var title: String
) : Serializable
