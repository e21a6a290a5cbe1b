// Stand-in replacement for ExoPlayer's DataSource, written for this project from the app's calls
// (PlayerX, PlayerConfigUtil: DataSource.Factory): android.media.MediaPlayer reads the media
// itself, so a data source here only carries the request headers it sends.
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {

    Map<String, String> getRequestHeaders();

    interface Factory {
        DataSource createDataSource();
    }
}
