/*
 * Every field is nullable and third_url is untyped, and Serializable allows Java serialization of
 * instances.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class BenefitBean(
    var aid: Int?,
    var title: String?,
    var default_img: String?,
    var third_url: Any?,
    var url: String?
): Serializable
