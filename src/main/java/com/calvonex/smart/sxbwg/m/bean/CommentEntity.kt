/*
 * Serializable data class for a comment plus replymgs; every field except avatar accepts null.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class CommentEntity(
        var nickname:String?,
        var avatar:String,
        var comment:String?,
        var replymgs:String?,
        var created_at:String?):Serializable
