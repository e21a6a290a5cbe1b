// Stand-in replacement for ExoPlayer's TrackSelector, written for this project from the app's calls
// (PlayerX: SimpleExoPlayer.Builder.setTrackSelector): android.media.MediaPlayer picks its own
// tracks, so this is a plain holder the player accepts.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
