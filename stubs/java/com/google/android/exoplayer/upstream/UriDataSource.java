// Stands in for ExoPlayer 1.x's UriDataSource: a DataSource read from a URI.
package com.google.android.exoplayer.upstream;

/**
 * Declares no methods, unlike ExoPlayer's, which adds getUri.
 */
public interface UriDataSource extends DataSource {
}
