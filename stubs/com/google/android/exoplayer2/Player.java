// Stand-in replacement for ExoPlayer's Player, written for this project from the app's calls
// (PlayerX.kt): the four playback-state constants and the EventListener whose callbacks
// SimpleExoPlayer sends on the main thread.
package com.google.android.exoplayer2;

public interface Player {

    // No media prepared, after stop() or after an error.
    int STATE_IDLE = 1;
    // Preparing, or waiting for data while playing.
    int STATE_BUFFERING = 2;
    // Prepared and able to play at once.
    int STATE_READY = 3;
    // Played to the end.
    int STATE_ENDED = 4;

    interface EventListener {

        default void onPlaybackStateChanged(int state) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
