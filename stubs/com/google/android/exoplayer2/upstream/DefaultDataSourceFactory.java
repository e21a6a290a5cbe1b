// Stand-in replacement for ExoPlayer's DefaultDataSourceFactory, written for this project from the
// project's calls (PlayerConfigUtil): its data sources ask for http media with the given
// User-Agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        final Map<String, String> headers = Collections.singletonMap("User-Agent", userAgent);
        return () -> headers;
    }
}
