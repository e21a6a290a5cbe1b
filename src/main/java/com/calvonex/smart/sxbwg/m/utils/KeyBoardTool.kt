/*
 * Opens or closes the soft keyboard for one EditText through the system InputMethodManager.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows or hides the soft keyboard for an input field.
 */
object KeyBoardTool {

    fun openKeyboard(context: Context, editText: EditText) {
        // Focus first, because showSoftInput acts only for the view that has input focus.
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyboard(context: Context, editText: EditText) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The field's window token identifies the window to hide from, so the field must be
        // attached to a window. Flag 0 hides it however it was shown.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
