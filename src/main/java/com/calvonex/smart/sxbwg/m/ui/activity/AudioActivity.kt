/*
 * Plays the audio narration of one Exhibit passed in the intent, and shows its instruction page in
 * a web fragment beside it. onCreate takes the PlayerX instance and registers this activity with
 * PlayerStateObserver. It then either starts the exhibit's audio or leaves already-running
 * playback alone. From then on the observer's callbacks drive the seek bar, timer and play button.
 * The dragging flag couples the seek bar listener to onUpdateProgress, and needStop decides in
 * onDestroy whether playback is halted.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.widget.SeekBar

import com.google.android.exoplayer2.PlaybackException
import com.calvonex.frame.player.library.PlayerX
import com.calvonex.frame.player.library.listener.OnPlayerStateChangeListener
import com.calvonex.frame.player.library.listener.PlayerStateObserver
import com.calvonex.frame.player.library.utils.ControllerUtil
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.Exhibit
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPageFragment
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_audio.*

class AudioActivity : BaseActivity(), OnPlayerStateChangeListener {

    companion object {
        /**
         * Intent extra key under which the caller must put a Serializable Exhibit; without it the
         * activity shows an error and closes at once.
         */
        val EXHIBIT = "AudioActivity.EXHIBIT"
    }

    private lateinit var exhibit: Exhibit
    lateinit var playerx: PlayerX

    private var dragging: Boolean = false
    // Cleared in onCreate when audio was already playing on entry, so onDestroy leaves that
    // playback running instead of pausing it.
    private var needStop: Boolean = true

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        playerx = PlayerX.getInstance(this)
        // Registered before the extra check, so the early-finish path also depends on onDestroy to
        // unregister.
        PlayerStateObserver.registerPlayerStateChangeListener(this)
        if (intent.getSerializableExtra(EXHIBIT) != null) {
            exhibit = intent.getSerializableExtra(EXHIBIT) as Exhibit
        } else {
            showErrorDialog(context = this, message = "播放信息有误")
            finish()
            return
        }
        initView()
        // Only an idle player is given this exhibit's id and audio; a busy player keeps its
        // current track, and only the button is switched to the pause icon.
        if (!playerx.isPlaying()) {
            playerx.setDataSource(exhibit.exhibit_id.toInt(), exhibit.audio, true)
        } else {
            needStop = false
            playStatus.setImageResource(R.drawable.ic_pause)
        }
    }


    private fun initView() {
        titleTx.text = "讲解"
        titleTx.isSelected = true
        backBtn.setOnClickListener { finish() }
        loadRootFragment(hd.smart.banner.R.id.container, WebPageFragment.newInstance(exhibit.instruction_url))
        // Progress is per-mille of the duration: releasing the thumb at 250 on a duration of
        // 200000 seeks to 250 * 200000 / 1000 = 50000.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
                dragging = true
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                dragging = false
                playerx.seekTo(seekBar.progress * playerx.getDuration() / 1000)
            }

            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

        })
        playStatus.setOnClickListener {
            if (playerx.isPlaying()) {
                playerx.pause()
            } else {
                playerx.play()
            }
        }
    }

    override fun onPlayError(error: PlaybackException) {
        Log.e("MyTEST", error.message.toString())
        showErrorDialog(context = this, message = "播放失败")
        finish()
    }

    override fun onComplete() {
        finish()
    }

    override fun onUpdateProgress(duration: Long, position: Long, bufferedPosition: Long) {
        // While the user drags, updates are skipped so the thumb is not pulled back to the playing
        // position before onStopTrackingTouch seeks.
        if (!dragging) {
            seekBar.progress = ControllerUtil.progressBarValue(duration, position)
            seekBar.secondaryProgress = ControllerUtil.progressBarValue(duration, bufferedPosition)
            timerTx.text = "${ControllerUtil.stringForTime(position)}/${ControllerUtil.stringForTime(duration)}"
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            playStatus.setImageResource(R.drawable.ic_pause)
        } else {
            playStatus.setImageResource(R.drawable.ic_play)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops only playback this screen started, and sets the current track id to -1 after
        // pausing.
        if (playerx.isPlaying() && needStop) {
            playerx.pause()
            playerx.setCurrentTrackId(-1)
        }
        PlayerStateObserver.unregisterPlayerStateChangeListener(this)
    }
}
