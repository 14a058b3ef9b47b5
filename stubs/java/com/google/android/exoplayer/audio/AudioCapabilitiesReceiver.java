// Stands in for ExoPlayer 1.x's AudioCapabilitiesReceiver: tells its listener when the HDMI audio
// capabilities change.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private AudioCapabilities capabilities;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioCapabilities newCapabilities = AudioCapabilities.from(intent);
            if (!isInitialStickyBroadcast() && !newCapabilities.equals(capabilities)) {
                capabilities = newCapabilities;
                listener.onAudioCapabilitiesChanged(newCapabilities);
            }
        }
    };

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AudioCapabilities register() {
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        capabilities = AudioCapabilities.from(sticky);
        return capabilities;
    }

    public void unregister() {
        if (capabilities != null) {
            context.unregisterReceiver(receiver);
            capabilities = null;
        }
    }
}
