/*
 * Holds a title, default image and url, all as mutable String properties.
 */
package com.calvonex.smart.sxbwg.m.bean

data class SubAncientBean (var title: String, var default_img: String,var url: String)
