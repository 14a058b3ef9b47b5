/*
 * Plays one video whose URI comes from the "uri" string extra of the launching intent, and shows a
 * progress view until the player is ready. The activity listens to its own VideoView: onPrepared
 * starts playback and hides the progress view, and onCompletion finishes the activity, so the
 * screen closes when the video ends.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import co.quarevio.hometv.R;

public class VideoActivity extends Activity implements android.media.MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        mVideoView = (VideoView) findViewById(R.id.surfacevideoview);
        // getExtras() returns null when the intent carries no extras, so callers must put a "uri"
        // string extra on the intent.
        mVideoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("uri")));
        mVideoView.setOnCompletionListener(this);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnPreparedListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mVideoView.start();
        findViewById(R.id.progress).setVisibility(View.GONE);
    }
}
