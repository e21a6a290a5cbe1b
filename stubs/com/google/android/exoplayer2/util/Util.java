// Stand-in replacement for ExoPlayer's Util, written for this project from the app's calls
// (PlayerX.updateProgress): constrainValue only.
package com.google.android.exoplayer2.util;

public final class Util {

    private Util() {
    }

    // Returns value limited to min..max.
    public static long constrainValue(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
