package com.calvonex.smart.sxbwg.m.utils

/**
 * Logs a value with a tag and returns it; the same as value.log(tag), in call form.
 */
fun <T> log(value: T, tag: String = ""): T = value.log(tag)
