package com.calvonex.smart.sxbwg.m.bean

// 主题预约bean
data class AppointmentBean(
    var aid: Int,
    var title: String,
    var endtime: String,
    var url: String,
    var if_commentcate: Int?
)
