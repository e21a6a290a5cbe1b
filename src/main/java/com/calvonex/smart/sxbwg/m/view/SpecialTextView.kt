/*
 * A text view that uses the fangzheng font from the app assets and always reports itself selected.
 */
package com.calvonex.smart.sxbwg.m.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

//使用特定字体
class SpecialTextView : AppCompatTextView {


    constructor(context: Context) : super(context)
    /**
     * Only this constructor loads the font. A view built with the context alone keeps the default
     * typeface.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setTypeFace()
    }

    private fun setTypeFace() {
        this.typeface = Typeface.createFromAsset(context.assets, "fonts/fangzheng.TTF")
    }

    /**
     * Returns true whatever setSelected was given.
     */
    override fun isSelected(): Boolean {
        return true
    }
}
