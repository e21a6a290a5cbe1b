package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * @Describe  详情页相关推荐
 */
data class RelativeExhibit(
  var title: String /*标题*/,
  var vice_title : String, /*副标题*/
  var list_img : String, /*封面图*/
  var exhibit_url : String
):Serializable
