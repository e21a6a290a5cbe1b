/*
 * Wraps a list of WelcomeQuestionBean under a single data field.
 */
package com.calvonex.smart.sxbwg.m.bean

data class HttpWelcomeQuestionBean(
    var data: List<WelcomeQuestionBean>
)
