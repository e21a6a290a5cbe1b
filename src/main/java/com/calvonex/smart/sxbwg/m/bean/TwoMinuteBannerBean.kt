package com.calvonex.smart.sxbwg.m.bean

/**
 * 两分钟 banner bean
 */
data class TwoMinuteBannerBean(var title: String,
                               var default_img: String,
                               var third_url: String) {

}
