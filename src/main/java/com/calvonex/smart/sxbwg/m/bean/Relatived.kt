/*
 * Serializable item with all four fields nullable, so each may be absent.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class Relatived(
  var title: String?,
  var price: String?,
  var list_img: String?,
  var wenchuang_id: Int?
):Serializable
