/*
 * Holds six mutable lists of NewOnLineSubBean items as one Serializable value, so each list and
 * each item must be serializable as well.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class NewOnLineBean(
    var diguozhilu: MutableList<NewOnLineSubBean>,
    var kaogugushi: MutableList<NewOnLineSubBean>,
    var xueyufanyin: MutableList<NewOnLineSubBean>,
    var zhongshanfengyun: MutableList<NewOnLineSubBean>,
    var mayuelika: MutableList<NewOnLineSubBean>,
    var congyudaoren: MutableList<NewOnLineSubBean>
):Serializable
