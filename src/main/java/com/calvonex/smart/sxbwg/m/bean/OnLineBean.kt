/*
 * Same fields as NewOnLineSubBean, but with url in place of third_url and no Serializable;
 * changing upvotes or if_upvote changes equals and hashCode.
 */
package com.calvonex.smart.sxbwg.m.bean

data class OnLineBean(
    var aid:Int,
    var title:String,
    var default_img:String,
    var url:String,
    var upvotes: Int,        // 点赞数
    var comments: Int,       // 评论数
    var if_upvote: Int      // 是否已点赞
)
