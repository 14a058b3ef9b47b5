// Stands in for ExoPlayer 1.x's DrmSessionManager: the DRM sessions of protected media.
package com.google.android.exoplayer.drm;

/**
 * Declares no methods, unlike ExoPlayer's session manager.
 */
public interface DrmSessionManager {
}
