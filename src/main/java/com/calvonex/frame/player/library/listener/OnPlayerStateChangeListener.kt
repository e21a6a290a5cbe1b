/*
 * Callbacks for player state changes; implementers must supply the progress, completion and error
 * handlers, while the idle, buffering, ready, playing and loading callbacks default to doing
 * nothing.
 */
package com.calvonex.frame.player.library.listener

import com.google.android.exoplayer2.PlaybackException

interface OnPlayerStateChangeListener {
    fun onIDLE() {}

    // 回调缓冲中
    fun onBuffering() {}

    // 回调结束缓冲
    fun onReady(duration: Long) {}

    // 更新进度
    fun onUpdateProgress(duration: Long, position: Long, bufferedPosition: Long)

    // 播放完毕
    fun onComplete()

    // 报错啦
    fun onPlayError(error: PlaybackException)

    fun onIsPlayingChanged(isPlaying: Boolean) {}
    fun onIsLoadingChanged(isLoading: Boolean) {}
}
