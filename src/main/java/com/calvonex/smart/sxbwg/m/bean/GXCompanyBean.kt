package com.calvonex.smart.sxbwg.m.bean

/**
 * Only cname is non-null; image and id may be absent.
 */
data class GXCompanyBean(
    var cname: String,// 公司名称
    var default_img: String?,// 头像
    var cid: Int?// 公司id
)
