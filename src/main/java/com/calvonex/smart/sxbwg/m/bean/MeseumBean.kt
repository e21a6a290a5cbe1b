package com.calvonex.smart.sxbwg.m.bean

/**
 * @param title         是  标题
 * @param default_img    String  是 默认图
 * @param audio_path    String  是 音频path
 */
data class MeseumBean(
    var title: String?,
    var default_img: String?,
    var url: String,
    var audio_path: String?,
    var isPlay: Boolean,
    var itemPlay: Boolean
)
