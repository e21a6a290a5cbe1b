package com.calvonex.smart.sxbwg.m.bean

//参观轨迹
data class VisitTrackBean(
    var list_img: String,
    var title: String,
    var date: String
)
