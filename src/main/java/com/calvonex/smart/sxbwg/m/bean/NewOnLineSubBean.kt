/*
 * One Serializable item with id, title, image, link, like and comment counts, and an Int like
 * flag; NewOnLineBean nests it.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class NewOnLineSubBean(
    var aid:Int,
    var title:String,
    var default_img:String,
    var third_url:String,
    var upvotes: Int,        // 点赞数
    var comments: Int,       // 评论数
    var if_upvote: Int     // 是否已点赞
):Serializable
