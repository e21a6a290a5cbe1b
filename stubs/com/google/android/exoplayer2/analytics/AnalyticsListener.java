// Stand-in replacement for ExoPlayer's AnalyticsListener, written for this project from the app's
// calls (PlayerX: addAnalyticsListener(EventLogger)): SimpleExoPlayer reports its state changes
// and errors here as well as to its Player.EventListeners.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.PlaybackException;

public interface AnalyticsListener {

    default void onPlaybackStateChanged(int state) {
    }

    default void onIsPlayingChanged(boolean isPlaying) {
    }

    default void onPlayerError(PlaybackException error) {
    }
}
