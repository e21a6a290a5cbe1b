// Stand-in replacement for ExoPlayer's AudioAttributes, written for this project from the app's
// calls (PlayerX: AudioAttributes.DEFAULT): DEFAULT is media usage, music content, and
// SimpleExoPlayer applies it to its MediaPlayer.
package com.google.android.exoplayer2.audio;

public class AudioAttributes {

    public static final AudioAttributes DEFAULT = new AudioAttributes(
            android.media.AudioAttributes.USAGE_MEDIA, android.media.AudioAttributes.CONTENT_TYPE_MUSIC);

    private final int usage;
    private final int contentType;

    private AudioAttributes(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public android.media.AudioAttributes getPlatformAttributes() {
        return new android.media.AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(contentType)
                .build();
    }
}
