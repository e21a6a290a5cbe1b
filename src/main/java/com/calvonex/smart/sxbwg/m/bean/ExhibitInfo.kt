package com.calvonex.smart.sxbwg.m.bean

/**
 * 展品id与标题
 */
data class ExhibitInfo(var exhibit_id: Int, var title: String)
