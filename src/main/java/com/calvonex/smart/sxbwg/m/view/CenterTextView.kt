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
        // Rebuilt only on size change, so it keeps the text, size and colour the view had at that
        // moment.
        myStaticLayout = StaticLayout(
            this.text, tp, width,
            Layout.Alignment.ALIGN_CENTER, 1f, 0f, false
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Draws only the prebuilt layout and skips the superclass drawing.
        myStaticLayout.draw(canvas)
    }
}
