/*
 * Holds seven mutable, non-null strings; as a data class it compares and copies by value.
 */
package com.calvonex.smart.sxbwg.m.bean

data class WelcomeBean(
    var text_1: String,
    var text_2: String,
    var text_3: String,
    var text_4: String,
    var text_5: String,
    var wxtsy: String,
    var wdfz: String
)
