// Stands in for ExoPlayer 1.x's DataSource: a source of bytes.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    /**
     * Takes a URI and returns a stream, unlike ExoPlayer's open(DataSpec) and read.
     */
    InputStream open(String uri) throws IOException;
}
