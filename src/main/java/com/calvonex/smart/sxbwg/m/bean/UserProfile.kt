package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * 用户资料信息
 */
data class UserProfile(
    var uid: Int,
    var phone: String,
    var nickname: String,
    var avatar: String,
    var api_token: String,
    var self_age: String,
    var child_age: String
): Serializable
