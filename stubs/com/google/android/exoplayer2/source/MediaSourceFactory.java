// Stand-in replacement for ExoPlayer's MediaSourceFactory, written for this project from the app's
// calls (PlayerX: SimpleExoPlayer.Builder.setMediaSourceFactory): gives the player the data source
// it opens media through.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSourceFactory {

    DataSource.Factory getDataSourceFactory();
}
