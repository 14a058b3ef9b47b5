// Stands in for ExoPlayer 1.x's AudioCapabilities: what the audio output plays, handed to the audio renderer.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
