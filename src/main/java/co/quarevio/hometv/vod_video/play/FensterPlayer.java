package co.quarevio.hometv.vod_video.play;

/**
 * A video player that a {@link co.quarevio.hometv.vod_video.controller.FensterPlayerController} controls.
 */
public interface FensterPlayer {
}
