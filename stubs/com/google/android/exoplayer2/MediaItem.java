// Stand-in replacement for ExoPlayer's MediaItem, written for this project from the app's calls
// (PlayerX.createMediaItem): holds the Uri that SimpleExoPlayer gives to MediaPlayer.
package com.google.android.exoplayer2;

import android.net.Uri;

public class MediaItem {

    final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static class Builder {

        private Uri uri;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
