/*
 * Carries strings, an imgs list and a relatived_list of Relatived, and implements Serializable so
 * instances can go through Java object serialization; only title, html_desc_url and relatived_list
 * can be reassigned.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class WenCDetail(
    var title: String,
    var html_desc_url: String,
    val price: String,
    val desc: String,
    val imgs: List<String>,
    val taobao_url: String,
    var relatived_list: List<Relatived>
) : Serializable
