/*
 * Join-us page data: banner strings plus home, show and freind entries, each a url, title and
 * list_img.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * Description :加入我们
 */
data class JoinUs(
    var banner: List<String>,
    var joinUsPage: JoinUsPage
) : Serializable {
    /**
     * Nested types must also be Serializable, or serializing JoinUs fails.
     */
    data class JoinUsPage(
        var home: List<HomeBean>,
        var show: HomeBean,
        var freind: List<HomeBean>
    ) : Serializable

    data class HomeBean(
        var url: String,
        var title: String,
        var list_img: String
    ) : Serializable
}
