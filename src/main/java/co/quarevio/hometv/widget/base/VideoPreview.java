/*
 * Embeds an inline video player. init inflates the layout, loads a preview image, gives a
 * MediaPlayer the item's video URL and wires the play button, the toggle button and surface taps.
 * Playback starts at once on a play tap if onPrepared has already run; otherwise the tap sets
 * isWaitingVideoToPrepare and onPrepared starts playback. Full screen switches the player's output
 * Surface between the inline videoSurface and a second VideoView passed to setFullTextureView.
 * That call must come before init, because init registers a callback on that view's holder. The
 * class is also the controller's MediaPlayerControl, mostly forwarding each call to the player.
 */
package co.quarevio.hometv.widget.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;

public class VideoPreview extends FrameLayout implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl,
		MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {

	private ImageView playImageView, previewImageView;
	private VideoView videoSurface, videoSurfaceFull;
	private FrameLayout container;
	private MediaPlayer player;
	private VideoControllerView controller;
	private SurfaceHolder.Callback fullListener;
	private Communicator communicator;
	private ProgressBar progressBar;
	private boolean isFullScreen = false;
	/**
	 * Set only in onPrepared and never cleared, so a later play tap starts at once.
	 */
	private boolean isPrepared = false;
	/**
	 * Records a play tap made before preparation finished; onPrepared or onError clears it.
	 */
	private boolean isWaitingVideoToPrepare = false;
	private ViewGroup parent;

	/**
	 * Inline size given to init, restored when leaving full screen; setParams does not update it.
	 */
	private int containerHeight, containerWidth;

	/**
	 * Defaults only; init replaces both with the item's URLs before anything loads.
	 */
	private Uri videoUri = Uri
			.parse("http://media.example/assets/uploads/documents/9de575dfcfaf92bb43fcc9ec9097ae62039ff5f3.mp4");
	private String imageUrl = "http://media.example/assets/uploads/documents/54408a4efd89854878eb036c0eae9c80d54027a6.png";

	/**
	 * Host callbacks; onAttachedToWindow requires the view's Context to implement this interface.
	 */
	public interface Communicator {

		public void onExpand(VideoPreview preView);

		public VideoPreview onShrink(int id, int status);
	}

	public VideoPreview(Context context) {
		super(context);
	}

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must run once, after setFullTextureView; width and height size the video container and are
	 * kept for returning from full screen.
	 */
	public void init(Context context, VODVideoItem vodVideoItem, int width,
			int height) {
		inflate(context, R.layout.video_preview_layout, this);

		videoUri = Uri.parse(vodVideoItem.getVideoUrl());
		imageUrl = vodVideoItem.getImageUrl();

		previewImageView = (ImageView) findViewById(R.id.previewImageView);
		playImageView = (ImageView) findViewById(R.id.playImageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(GONE);
		videoSurface = (VideoView) findViewById(R.id.videoSurface);
		videoSurface.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the inline surface only enters full screen while video is playing.
				if (isPlaying()) {
					toggleFullScreen();
				}
			}
		});

		fullListener = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {

			}

			// Each change of the full-screen surface re-anchors the controller to that view's
			// parent and redirects player output to it; create and destroy need no action.
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
					int width, int height) {
				controller.setAnchorView((ViewGroup) videoSurfaceFull
						.getParent());
				player.setSurface(videoSurfaceFull.getHolder().getSurface());
			}
		};

		// The last argument is the cache time, 20 days in milliseconds: 1000*60*60*24*20 =
		// 1,728,000,000, which still fits in an int.
		UrlImageViewHelper.setUrlDrawable(previewImageView, imageUrl, 0,
				1000 * 60 * 60 * 24 * 20);

		videoSurface.getHolder().addCallback(this);
		videoSurfaceFull.getHolder().addCallback(fullListener);

		player = new MediaPlayer();
		controller = new VideoControllerView(context);

		container = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
		container.getLayoutParams().width = width;
		container.getLayoutParams().height = height;
		containerHeight = height;
		containerWidth = width;

		player.setOnCompletionListener(this);
		// Returning false makes MediaPlayer also call onCompletion, so an error restores the
		// preview and play images as well as hiding the spinner.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				isWaitingVideoToPrepare = false;
				progressBar.setVisibility(View.GONE);
				return false;
			}
		});
		// Failures are only printed; the player then has no data source, and the later
		// prepareAsync in surfaceChanged throws IllegalStateException, which is logged there.
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(context, videoUri);
			player.setOnPreparedListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		findViewById(R.id.toggle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFullScreen();
			}
		});

		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
				// The spinner is raised on top while buffering; afterwards the surface and the
				// toggle button are raised back above it.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					progressBar.bringToFront();
					progressBar.setVisibility(View.VISIBLE);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					progressBar.setVisibility(View.GONE);
					videoSurface.bringToFront();
					findViewById(R.id.toggle).bringToFront();
				}
				return false;
			}
		});

		playImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// If prepared, playback starts now; otherwise the spinner shows and onPrepared
				// starts playback when ready.
				if (isPrepared) {
					previewImageView.setVisibility(GONE);
					playImageView.setVisibility(GONE);
					videoSurface.setVisibility(VISIBLE);
					controller.setMediaPlayer(VideoPreview.this);
					player.start();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					playImageView.setVisibility(View.GONE);
					isWaitingVideoToPrepare = true;
				}
			}
		});

		// This is the parent at init time and is null if the view is not yet in a hierarchy.
		this.parent = (ViewGroup) getParent();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.d("log", "surface created");
	}

	/**
	 * Runs for the inline surface on layout changes and is also called directly by
	 * toggleFullScreen on leaving full screen. It rebinds output to this holder and, unless
	 * playing, starts async preparation; if the player is already preparing or prepared,
	 * prepareAsync throws IllegalStateException, which is logged and ignored.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
		player.setSurface(surfaceHolder.getSurface());
		Log.d("log", "surface changed");
		if (isPlaying()) {
			controller.setMediaPlayer(this);
		} else {
			try {
				player.prepareAsync();
				controller.setMediaPlayer(this);
			} catch (IllegalStateException e) {
				Log.d("log", "surface changed error", e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.d("log", "surface destroyed");
	}

	/**
	 * Implement VideoControllerView.MediaPlayerControl
	 */

	@Override
	public void start() {
		// Starting before preparation throws IllegalStateException; it is swallowed, so controller
		// taps before the video is ready do nothing.
		try {
			player.start();
		} catch (IllegalStateException e) {

		}
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * Buffer progress is not tracked; the controller always sees 0.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return isFullScreen;
	}

	@Override
	public void toggleFullScreen() {
		// Entering requires the Context to be an Activity to read the display size, then shows the
		// full view and moves output to its surface. Leaving moves output back through
		// surfaceChanged with the stored inline size, then hides the full view.
		if (!isFullScreen()) {
			Display display = ((Activity) getContext()).getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			videoSurfaceFull.setVisibility(VISIBLE);
			fullListener.surfaceChanged(videoSurfaceFull.getHolder(), 0, width,
					height);
		} else {
			surfaceChanged(videoSurface.getHolder(), 0, containerWidth,
					containerHeight);
			videoSurfaceFull.setVisibility(GONE);
		}
		// The flag flips only after the switch, so the branch above tests the previous state; the
		// controller then redraws its full-screen and play/pause buttons.
		isFullScreen ^= true;
		controller.updateFullScreen();
		controller.updatePausePlay();
	}

	/**
	 * Implement MediaPlayer.OnPreparedListener
	 */

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		isPrepared = true;
		// Playback auto-starts only if the user already tapped play; otherwise preparation just
		// sets isPrepared.
		if (isWaitingVideoToPrepare) {
			progressBar.setVisibility(View.GONE);
			previewImageView.setVisibility(View.GONE);
			controller.setMediaPlayer(this);
			player.start();
			controller.show();
		}
		isWaitingVideoToPrepare = false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		boolean waitCheck = false;
		if (isFullScreen) {
			waitCheck = true;
		}
		// Shows the cover and play button again so the user can replay.
		previewImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			// The host Context must implement Communicator; otherwise attaching throws.
			communicator = (Communicator) getContext();
		} catch (ClassCastException e) {
			throw new ClassCastException("You must implement VideoPreview!");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (player != null) {
			controller.hide();
			// A released player cannot be reused, so showing video again needs a new init.
			player.release();
		}
	}

	/**
	 * Only the container's layout size changes; containerWidth and containerHeight keep their init
	 * values.
	 */
	public void setParams(FrameLayout.LayoutParams layoutParams) {
		container.getLayoutParams().width = layoutParams.width;
		container.getLayoutParams().height = layoutParams.height;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Sizes videoSurface to the stored inline size, binds a new Surface for the texture,
		// prepares unless playing, and tells the controller it is not full screen.
		videoSurface.getLayoutParams().width = containerWidth;
		videoSurface.getLayoutParams().height = containerHeight;
		player.setSurface(new Surface(surface));
		if (!player.isPlaying())
			player.prepareAsync();
		controller.setFullscreen(false);
	}

	public void setFullTextureView(VideoView videoSurfaceFull) {
		this.videoSurfaceFull = videoSurfaceFull;
		// While in full screen, any touch on the full view shows the controller and consumes the
		// event; otherwise it returns false so the event propagates.
		this.videoSurfaceFull.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (isFullScreen()) {
					controller.show();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
