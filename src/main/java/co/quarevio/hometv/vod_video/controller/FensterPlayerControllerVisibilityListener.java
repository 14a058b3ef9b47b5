/*
 * Callback told when the player's controls become visible or hidden.
 */
package co.quarevio.hometv.vod_video.controller;

public interface FensterPlayerControllerVisibilityListener {

    void onControlsVisibilityChange(boolean visible);
}
