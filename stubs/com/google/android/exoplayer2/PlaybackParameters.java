// Stand-in replacement for ExoPlayer's PlaybackParameters, written for this project from the app's
// calls (PlayerX.setSpeed/getCurrentSpeed): the speed and pitch SimpleExoPlayer hands to
// MediaPlayer.setPlaybackParams.
package com.google.android.exoplayer2;

public class PlaybackParameters {

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
