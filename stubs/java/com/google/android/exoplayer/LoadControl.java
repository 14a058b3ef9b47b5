// Stands in for ExoPlayer 1.x's LoadControl: how much media the sources buffer.
package com.google.android.exoplayer;

public interface LoadControl {
}
