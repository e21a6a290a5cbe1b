package com.calvonex.smart.sxbwg.m.bean

/**
 * A suggested question of the guide chat.
 */
data class WelcomeQuestionBean(var title: String)
