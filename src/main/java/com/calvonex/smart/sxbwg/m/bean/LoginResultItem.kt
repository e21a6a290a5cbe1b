/*
 * Login data class whose fields are all read-only except is_register, which can be reassigned
 * after construction.
 */
package com.calvonex.smart.sxbwg.m.bean

data class LoginResultItem(
    val uid: Int,
    val username: String, //  用户名
    val api_token: String, //  api令牌
    val phone: String,
    var is_register: String
)
