/*
 * Data class for one comment; only created_at and datetime may be null.
 */
package com.calvonex.smart.sxbwg.m.bean

data class CommentBean(var nickname:String,var avatar:String,var comment:String,var created_at:String?,var datetime:String?)
