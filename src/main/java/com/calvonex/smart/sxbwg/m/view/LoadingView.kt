/*
 * Shows loading progress by drawing one image mask twice: first whole in the primary orange
 * colour, then in gray clipped to its upper part. As clipHeight grows, the gray shrinks and the
 * orange appears to fill from the bottom. start() runs an endless two-second animation that drives
 * clipHeight and redraws the view, and stop() cancels it.
 */
package com.calvonex.smart.sxbwg.m.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.calvonex.smart.sxbwg.m.R

class LoadingView : View {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    fun init(context: Context) {
        original_paint = Paint()
        original_paint.color = ContextCompat.getColor(context, R.color.colorPrimaryOrange)
        clip_paint = Paint()
        clip_paint.color = Color.GRAY
        // extractAlpha keeps only the alpha channel, so each drawBitmap call paints the shape in
        // its paint's colour.
        img = BitmapFactory.decodeResource(context.resources, R.drawable.ic_loading_img)
            .extractAlpha()

    }

    lateinit var img: Bitmap

    lateinit var original_paint: Paint
    lateinit var clip_paint: Paint
    lateinit var anim: ValueAnimator
    /**
     * The number of pixels at the bottom left uncovered by gray. The animation listener keeps it
     * between 0 and img.height - 1.
     */
    var clipHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeW = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var width = widthSize
        var height = heightSize
        // Without an exact size, the view wraps the image plus padding.
        if (modeW != MeasureSpec.EXACTLY) {
            width = (paddingLeft + img.width.toFloat() + paddingRight).toInt()
        }
        if (modeH != MeasureSpec.EXACTLY) {
            height = (paddingTop + img.height.toFloat() + paddingBottom).toInt()
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(img, 0f, 0f, original_paint)
        canvas.apply {
            save()
            clipRect(0, 0, img.width, img.height - clipHeight)
            canvas.drawBitmap(img, 0f, 0f, clip_paint)
            restore()
        }
    }

    fun start() {
        // An animation already running is cancelled first, so stop() reaches the only one.
        stop()
        anim = ValueAnimator.ofInt(0, img.height)
        anim.addUpdateListener { animator ->
            clipHeight = if (img.height == animator.animatedValue as Int) {
                0
            } else {
                animator.animatedValue as Int
            }
            // postInvalidate can be called from any thread to schedule onDraw.
            postInvalidate()
        }
        anim.repeatCount = ValueAnimator.INFINITE
        anim.duration = 2000
        anim.start()
    }

    fun stop() {
        // anim is lateinit and assigned only in start(), so the isInitialized check lets stop()
        // run before any start.
        if (::anim.isInitialized && anim.isRunning) {
            anim.cancel()
        }
    }


}
