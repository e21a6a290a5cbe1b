/*
 * All four string properties are nullable, so each may be absent.
 */
package com.calvonex.smart.sxbwg.m.bean

data class JinGBean(var title: String?,
                    var default_img: String?,
                    var third_url: String?,
                    var audio_path: String?)
