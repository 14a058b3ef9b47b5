package co.quarevio.hometv.player;

import android.media.MediaPlayer;

/**
 * The platform media player behind {@link IMediaPlayer}: MediaPlayer already has every method of it.
 */
public class DroidMediaPlayer extends MediaPlayer implements IMediaPlayer {
}
