/*
 * Sizes an image view so its height follows its measured width by a ratio read as a "w:h" string
 * from the ProportionImageView styleable. The constructor parses the ratio once, and onMeasure
 * applies it on every measure pass.
 */
package com.calvonex.smart.sxbwg.m.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.calvonex.smart.sxbwg.m.R

class CustomProportionImageView : AppCompatImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typeArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ProportionImageView, 0, 0)
        try {
            // The attribute must be set and hold two integers around a colon. A missing value
            // throws at the !! and a malformed one throws while parsing, so construction fails in
            // both cases.
            proporation = typeArray.getString(0)!!
            widthProporation = proporation.split(":")[0].toInt()
            heightProporation = proporation.split(":")[1].toInt()
        } finally {
            typeArray.recycle()
        }
    }

    private var proporation: String = "1:1"
    private var widthProporation: Int = 1
    private var heightProporation: Int = 1


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // With a default of 0 this is the spec size for EXACTLY and AT_MOST, and 0 when the width
        // is UNSPECIFIED.
        val width = View.getDefaultSize(0, widthMeasureSpec)

        // Integer division after the multiply: width 300 with "16:9" gives 300 * 9 / 16 = 168.
        val height = width * heightProporation / widthProporation


        setMeasuredDimension(width, height)

    }

}
