/*
 * All fields are non-null; like_num, comment_num and is_like are Int, and imgs holds strings.
 */
package com.calvonex.smart.sxbwg.m.bean

data class MomentBean(
        var pid: Int,
        var content: String,
        var addtime: String,
        var like_num: Int,
        var comment_num: Int,
        var avatar: String,
        var nickname: String,
        var is_like: Int,
        var imgs: List<String>
)
