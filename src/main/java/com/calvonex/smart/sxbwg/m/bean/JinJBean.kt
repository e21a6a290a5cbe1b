/*
 * Serializable holder of two nullable lists, of Valid and Expire entries.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class JinJBean(
    var valid: List<Valid>?,
    var expire: List<Expire>?
) : Serializable
