/*
 * Android's MediaPlayer offered as an IMediaPlayer; MediaPlayer's own methods satisfy the
 * interface.
 */
package co.quarevio.hometv.player;

import android.media.MediaPlayer;

public class DroidMediaPlayer extends MediaPlayer implements IMediaPlayer {
}
