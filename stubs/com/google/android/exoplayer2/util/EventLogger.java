// Stand-in replacement for ExoPlayer's EventLogger, written for this project from the app's calls
// (PlayerX: addAnalyticsListener(EventLogger(trackSelector))): writes the player's state changes
// and errors to logcat under the tag "EventLogger".
package com.google.android.exoplayer2.util;

import android.util.Log;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {

    private static final String TAG = "EventLogger";

    public EventLogger(MappingTrackSelector trackSelector) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Log.d(TAG, "state [" + stateName(state) + "]");
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Log.d(TAG, "isPlaying [" + isPlaying + "]");
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e(TAG, "playerFailed", error);
    }

    private static String stateName(int state) {
        switch (state) {
            case 1:
                return "IDLE";
            case 2:
                return "BUFFERING";
            case 3:
                return "READY";
            case 4:
                return "ENDED";
            default:
                return "?";
        }
    }
}
