// Stands in for ExoPlayer 1.x's DefaultUriDataSource: reads a URI over HTTP with the player's user agent.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultUriDataSource implements UriDataSource {
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this(context, userAgent);
    }

    @Override
    public InputStream open(String uri) throws IOException {
        // Every URI goes through URL.openConnection, while ExoPlayer's source also reads asset:
        // and content: URIs.
        URLConnection connection = new URL(uri).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection.getInputStream();
    }
}
