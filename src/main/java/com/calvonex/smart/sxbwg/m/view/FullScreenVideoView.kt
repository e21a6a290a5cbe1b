/*
 * Plays a raw resource video in a SurfaceView held in a FrameLayout, scaling the surface to cover
 * the full screen while keeping the video's aspect ratio. play() opens the resource and creates
 * the player. The player is bound and prepared only when the surface callback reports the surface
 * created, and it starts itself once preparation ends. Changes in visibility resume or pause
 * playback. Detaching from the window calls release(), which frees the player, closes the
 * descriptor and removes the surface.
 */
package com.calvonex.smart.sxbwg.m.view

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import java.io.IOException

class FullScreenVideoView : FrameLayout {

    private lateinit var mSurfaceView: SurfaceView
    /**
     * Null before play() and after release(). Every use goes through ?., so calls in those states
     * do nothing.
     */
    private var mMediaPlayer: MediaPlayer? = null
    private var mAssetFileDescriptor: AssetFileDescriptor? = null
    private var onCompleteListener: OnCompleteListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mSurfaceView = SurfaceView(context)
        addView(mSurfaceView)
    }

    /**
     * VISIBLE resumes playback and any other value pauses it. Both do nothing while no player
     * exists.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE)
            start()
        else
            pause()
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    private fun initPlayer() {
        mMediaPlayer = MediaPlayer()
        // Each initPlayer call registers a new callback, and each callback has its own sourceSet
        // flag.
        mSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            private var sourceSet = false

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }

            // The player gets its surface and is prepared only once the surface exists. A surface
            // created again (the app back from the background) only gets the display.
            override fun surfaceCreated(holder: SurfaceHolder) {
                mMediaPlayer?.apply {
                    setDisplay(holder)
                    if (!sourceSet) prepareToPlay()
                    sourceSet = true
                }
            }
        })
        mMediaPlayer?.setOnVideoSizeChangedListener { _, _, _ ->
            changeVideoSize()
        }
    }

    /**
     * Reads the raw resource through its offset and length inside the descriptor's file. It then
     * prepares asynchronously, and the prepared listener starts playback.
     */
    private fun prepareToPlay() {
        try {
            mMediaPlayer?.apply {
                mAssetFileDescriptor?.let {
                    setDataSource(
                        it.fileDescriptor,
                        it.startOffset,
                        it.length
                    )
                }
                prepareAsync()
                setOnPreparedListener { it.start() }
                setOnCompletionListener { onCompleteListener?.onComplete() }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun changeVideoSize() {
        mMediaPlayer?.apply {
            val videoWidth = mMediaPlayer!!.videoWidth
            val videoHeight = mMediaPlayer!!.videoHeight
            val realWidth = context.resources.displayMetrics.widthPixels
            val realHeight = getRealHeight()
            // Takes the larger of the two scale factors, so both sides at least fill the screen.
            // For example, a 1080x2340 screen and a 1920x1080 video give max(2340/1080, 1080/1920)
            // ≈ 2.167, so the surface is about 4160x2340 and its sides reach past the screen.
            val max = Math.max(
                realHeight.toFloat() / videoHeight.toFloat(),
                realWidth.toFloat() / videoWidth.toFloat()
            )
            val viewWidth = (videoWidth * max).toInt()
            val viewHeight = (videoHeight * max).toInt()
            // The surface was added to this FrameLayout, so its params are FrameLayout params, and
            // gravity CENTER keeps the overflow even on both sides.
            mSurfaceView.layoutParams = (mSurfaceView.layoutParams as LayoutParams).also {
                it.width = viewWidth
                it.height = viewHeight
                it.gravity = Gravity.CENTER
            }
        }
    }

    /**
     * getRealMetrics reports the full display height, including areas that system bars cover.
     */
    private fun getRealHeight(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        defaultDisplay.getRealMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    private fun start() {
        mMediaPlayer?.start()
    }

    private fun pause() {
        mMediaPlayer?.apply {
            if (isPlaying) pause()
        }
    }

    fun play(resId: Int) {
        mAssetFileDescriptor = resources.openRawResourceFd(resId)
        initPlayer()
    }

    fun setOnCompleteListener(l: OnCompleteListener) {
        this.onCompleteListener = l
    }

    /**
     * The player is set to null after release so later calls skip it. The descriptor is closed,
     * and a failure to close is only printed.
     */
    fun release() {
        mMediaPlayer?.release()
        mMediaPlayer = null
        mAssetFileDescriptor?.apply {
            try {
                close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        removeView(mSurfaceView)
    }

    interface OnCompleteListener {
        fun onComplete()
    }
}
