/*
 * Holds a cname, a default_img and a non-null list of MeseumBean entries.
 */
package com.calvonex.smart.sxbwg.m.bean

data class MeseumData (
        var cname:String,
        var default_img:String,
        var data:List<MeseumBean>
)
