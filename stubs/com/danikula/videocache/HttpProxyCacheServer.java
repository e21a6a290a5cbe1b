// Stand-in replacement for AndroidVideoCache's HttpProxyCacheServer, written for this project from
// the app's calls (PlayerX): there is no local caching proxy; getProxyUrl returns the URL
// unchanged, so the player streams straight from the server, and shutdown has nothing to stop.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void shutdown() {
    }
}
