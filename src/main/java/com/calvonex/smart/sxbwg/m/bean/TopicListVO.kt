package com.calvonex.smart.sxbwg.m.bean

/**
 * 各个列表展示 Vo 类
 */
data class TopicListVO(val title: String,
                       val imgPath: String,
                       val likeNum: String,
                       val id: Int,
                       val floor: Int,
                       val x: Int,     // 主题展的藏品具备定位
                       val y: Int
)
