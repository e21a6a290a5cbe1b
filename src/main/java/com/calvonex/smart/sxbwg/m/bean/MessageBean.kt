/*
 * Holds seven string fields, all nullable, so every reader must handle null for each.
 */
package com.calvonex.smart.sxbwg.m.bean

data class MessageBean(
        var title:String?,
        var list_img:String?,
        var start_date:String?,
        var end_date:String?,
        var address:String?,
        var abstract_desc:String?,
        var html_url:String?
)
