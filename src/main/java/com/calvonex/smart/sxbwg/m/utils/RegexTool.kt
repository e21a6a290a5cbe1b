/*
 * Password check: the length must be 8 to 16 characters, and at least two of three character
 * classes must appear: digit, ASCII letter, or one of the listed symbols.
 */
package com.calvonex.smart.sxbwg.m.utils

import java.util.regex.Pattern

object RegexTool {

    private val regex1 = "[0-9]"
    private val regex2 = "[A-Za-z]"
    private val regex3 = "[`~!@#\$%^&*()_+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
    private val regex4 = "^.{8,16}$"
    /**
     * 检测密码：8~16位，包含数子/大小写字母/字符【至少两项】
     */
    fun isPassword(string: String): Boolean {
        val result1 = Pattern.compile(regex1).matcher(string).find()
        val result2 = Pattern.compile(regex2).matcher(string).find()
        val result3 = Pattern.compile(regex3).matcher(string).find()
        val result4 = Pattern.compile(regex4).matcher(string).find()
        if (!result4) return false
        // For example, "abcdefg1" passes because it has a letter and a digit, while "abcdefgh"
        // fails with letters only.
        return (result1 and result2) or (result2 and result3) or (result3 and result1)
    }

}
