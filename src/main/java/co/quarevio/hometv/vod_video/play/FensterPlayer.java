/*
 * Declares an interface without methods, usable only as a type.
 */
package co.quarevio.hometv.vod_video.play;

public interface FensterPlayer {
}
