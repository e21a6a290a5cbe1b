// Stand-in replacement for Fragmentation's SupportHelper, written for this project from the app's calls:
// SupportHelper.hideSoftInput(view). Hides the soft keyboard through InputMethodManager.
package me.yokeyword.fragmentation

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SupportHelper {

    @JvmStatic
    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
