/*
 * Playback operations a player must offer, with the same signatures as MediaPlayer's methods so
 * that DroidMediaPlayer fits without extra code.
 */
package co.quarevio.hometv.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void release();

    void reset();

    void prepareAsync();

    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
}
