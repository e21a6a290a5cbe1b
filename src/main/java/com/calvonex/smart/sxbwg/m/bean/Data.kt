/*
 * Serializable data class whose four fields may all be null; serializing it also serializes each
 * SubClasse in sub_classes.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class Data(
        var class_id: Int?,
        var type: Int?,
        var title: String?,
        var sub_classes: List<SubClasse>?
):Serializable
