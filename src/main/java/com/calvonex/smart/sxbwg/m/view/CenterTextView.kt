package com.calvonex.smart.sxbwg.m.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Draws its text through a StaticLayout that spans the full view width and centres each line.
 */
class CenterTextView : AppCompatTextView {
    lateinit var tp: TextPaint
    lateinit var myStaticLayout: StaticLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        tp = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
        tp.textSize = this.textSize
        tp.color = this.currentTextColor
        myStaticLayout = StaticLayout(
            this.text, tp, width,
            Layout.Alignment.ALIGN_CENTER, 1f, 0f, false
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Draws only its own layout and skips the superclass drawing. The layout is built again
        // when the text, size or colour changed since, so a change after layout shows.
        if (myStaticLayout.text != text || tp.textSize != textSize || tp.color != currentTextColor)
            onSizeChanged(width, height, width, height)
        myStaticLayout.draw(canvas)
    }
}
