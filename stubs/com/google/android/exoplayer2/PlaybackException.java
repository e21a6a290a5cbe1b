// Stand-in replacement for ExoPlayer's PlaybackException, written for this project from the app's
// calls (PlayerX, PlayerStateObserver, AudioActivity, MapFragment read getMessage()): the error
// SimpleExoPlayer reports when android.media.MediaPlayer cannot open or play the media.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
