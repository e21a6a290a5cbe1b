/*
 * Plain holder pairing an image of any type with a title.
 */
package com.calvonex.smart.sxbwg.m.bean

class ActivityRecommend(
    var image: Any,
    var title: String
)
