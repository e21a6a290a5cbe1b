/*
 * Fans player events out to every registered OnPlayerStateChangeListener through static companion
 * methods, so a player can report state without holding listener references. Listeners live in one
 * process-wide HashSet shared by all callers, so registering the same instance twice still
 * delivers each event once. Each notify method loops over the set synchronously on the caller's
 * thread, in no guaranteed order.
 */
package com.calvonex.frame.player.library.listener

import com.google.android.exoplayer2.PlaybackException

class PlayerStateObserver {
    companion object {
        /**
         * Lives in the companion, so it outlives any single player; a listener that is never
         * passed to unregister keeps being called and stays referenced.
         */
        private val listeners: HashSet<OnPlayerStateChangeListener> = HashSet()

        @JvmStatic
        fun unregisterPlayerStateChangeListener(listener: OnPlayerStateChangeListener) {
            listeners.remove(listener)
        }

        @JvmStatic
        fun registerPlayerStateChangeListener(listener: OnPlayerStateChangeListener) {
            listeners.add(listener)
        }

        @JvmStatic
        fun updateProgress(duration: Long, position: Long, bufferedPosition: Long) {
            listeners.forEach {
                it.onUpdateProgress(duration, position, bufferedPosition)
            }
        }

        @JvmStatic
        fun playError(error: PlaybackException) {
            listeners.forEach {
                it.onPlayError(error)
            }
        }

        @JvmStatic
        fun stateIDLE() {
            listeners.forEach {
                it.onIDLE()
            }
        }

        @JvmStatic
        fun stateBuffering() {
            listeners.forEach {
                it.onBuffering()
            }
        }

        @JvmStatic
        fun stateReady(duration: Long) {
            listeners.forEach {
                it.onReady(duration)
            }
        }

        @JvmStatic
        fun stateComplete() {
            listeners.forEach {
                it.onComplete()
            }
        }

        @JvmStatic
        fun onIsPlayingChanged(isPlaying: Boolean) {
            listeners.forEach {
                it.onIsPlayingChanged(isPlaying)
            }
        }

        @JvmStatic
        fun onIsLoadingChanged(isLoading: Boolean) {
            listeners.forEach {
                it.onIsLoadingChanged(isLoading)
            }
        }
    }
}
