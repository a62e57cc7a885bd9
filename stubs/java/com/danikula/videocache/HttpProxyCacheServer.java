// Stand-in for AndroidVideoCache (not served by any registry): no local proxy, media URLs are played as given.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /**
     * Without a caching proxy the original URL is the one to play.
     */
    public String getProxyUrl(String url) {
        return url;
    }
}
