// Stands in for ExoPlayer 1.x's AudioCapabilitiesReceiver: the audio output does not change here, so the
// listener is never called.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
    }

    public AudioCapabilities register() {
        return AudioCapabilities.getCapabilities(context);
    }

    public void unregister() {
    }
}
