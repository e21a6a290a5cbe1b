package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * 展品item
 */
data class Exhibit(
    var exhibit_id: String,
    var know_id: String,
    var attribute: String,
    var desc_url: String,
    var background_url: String,
    var three_d_url: String, //三维模型链接
    var share_url: String,
    var audio: String,
    var video: String,
    var instruction_url: String,
    var big_imgs: MutableList<String>,
    var title: String,
    var floor_num: Int,
    var is_liked: Int,
    var is_collected: Int,
    var x: Int,
    var y: Int,
    var relative_wenchuang: MutableList<ExhibitWenChuang>,
    var relative_exhibit: MutableList<RelativeExhibit>
) : Serializable
