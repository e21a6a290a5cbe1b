// Stand-in replacement for ExoPlayer's DefaultMediaSourceFactory, written for this project from the
// app's calls (PlayerX): holds the DataSource.Factory that SimpleExoPlayer opens media with.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultMediaSourceFactory implements MediaSourceFactory {

    private final DataSource.Factory dataSourceFactory;

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
