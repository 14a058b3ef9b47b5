/*
 * Contract for playback controls tied to a FensterPlayer: showing them, optionally with a timeout,
 * hiding them, full-screen and enabled switches, and a visibility listener.
 */
package co.quarevio.hometv.vod_video.controller;

import co.quarevio.hometv.vod_video.play.FensterPlayer;

public interface FensterPlayerController {

    void setMediaPlayer(FensterPlayer player);

    void show();

    void show(int timeout);

    void hide();

    void setFullScreen(boolean enabled);

    void setVisibilityListener(FensterPlayerControllerVisibilityListener listener);

    void setEnabled(boolean enabled);
}
