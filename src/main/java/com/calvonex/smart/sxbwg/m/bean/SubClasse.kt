package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * 次级私有定制分类
 */
data class SubClasse(var class_id: Int?,
                     var title: String?): Serializable {
}
