/*
 * Holds one exhibit's Int ids, title, audio and image strings; Serializable allows Java object
 * serialization.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class ExhibitList(
        var exhibit_id: Int,
        var exhibit_cabinet_id: Int,
        var title: String,
        var circle_list_limg: String,
        var unlooked_poi_img: String,//未消失图标
        var looked_poi_img: String,//已游览过
        var audio: String
) : Serializable
