/*
 * Holds a user's id, phone, nickname, avatar and API token, all mutable.
 */
package com.calvonex.smart.sxbwg.m.bean

data class UserInfoBean(var uid: Int,
                        var phone: String,
                        var nickname: String,
                        var avatar: String,
                        var api_token: String) {
}
