/*
 * Inline video player whose full-screen mode moves the SurfaceView itself. toggleFullScreen
 * reparents videoSurface between the container and the root view and animates the container's size
 * with ResizeAnimation. init wires the views and the MediaPlayer; surfaceCreated binds the display
 * and starts async preparation. Playback begins on a play tap, or in onPrepared when a tap was
 * waiting. ResizeAnimation reports the start and end of each expand or shrink to the host through
 * OnAnimating, passing the value from setVideoPosition.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;

public class VideoPreview2 extends FrameLayout implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener {

	private ImageView playImageView, previewImageView;
	private SurfaceView videoSurface;
	private FrameLayout container;
	private MediaPlayer player;
	private VideoControllerView controller;
	private ProgressBar progressBar;
	private boolean isFullScreen = false;
	private boolean isPrepared = false;
	private boolean isWaitingVideoToPrepare = false;
	/**
	 * Stored by init and cast to OnAnimating on attach, so init must run before the view is
	 * attached for callbacks to work.
	 */
	private Context context;
	private OnAnimating mOnAnimating;
	private int containerHeight, containerWidth, mVideoPosition = 0;

	/**
	 * Host callbacks around the resize animation; each receives the value last given to
	 * setVideoPosition.
	 */
	public interface OnAnimating {

		public void onExpandStart(int position);

		public void onExpandEnd(int position);

		public void onShrinkStart(int position);

		public void onShrinkEnd(int position);

	}

	/**
	 * Defaults only; init replaces both with the item's URLs.
	 */
	private Uri videoUri = Uri
			.parse("http://media.example/assets/uploads/documents/9de575dfcfaf92bb43fcc9ec9097ae62039ff5f3.mp4");
	private String imageUrl = "http://media.example/assets/uploads/documents/54408a4efd89854878eb036c0eae9c80d54027a6.png";

	public VideoPreview2(Context context) {
		super(context);
	}

	public VideoPreview2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPreview2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void init(Context context, VODVideoItem vodVideoItem, int width,
			int height) {
		inflate(context, R.layout.video_preview_layout, this);
		this.context = context;

		videoUri = Uri.parse(vodVideoItem.getVideoUrl());
		imageUrl = vodVideoItem.getImageUrl();

		previewImageView = (ImageView) findViewById(R.id.previewImageView);
		playImageView = (ImageView) findViewById(R.id.playImageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(GONE);
		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		videoSurface.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A hidden preview means playback has begun; only then does a tap toggle the
				// controller.
				if (previewImageView.getVisibility() != View.VISIBLE) {
					if (controller.isShowing())
						controller.hide();
					else
						controller.show();
				}
			}
		});

		// Cache time is 20 days in milliseconds: 1,728,000,000, within int range.
		UrlImageViewHelper.setUrlDrawable(previewImageView, imageUrl, 0,
				1000 * 60 * 60 * 24 * 20);

		videoSurface.getHolder().addCallback(this);

		player = new MediaPlayer();
		controller = new VideoControllerView(context);

		container = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
		container.getLayoutParams().width = width;
		container.getLayoutParams().height = height;
		// These are re-read from the measured container on each expansion in toggleFullScreen, so
		// the shrink target is the size just before the last expansion.
		containerHeight = container.getMeasuredHeight();
		containerWidth = container.getMeasuredWidth();

		player.setOnCompletionListener(this);
		// Returning false makes MediaPlayer also call onCompletion, which restores the cover and
		// hides the controller.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				isWaitingVideoToPrepare = false;
				progressBar.setVisibility(View.GONE);
				return false;
			}
		});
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

		playImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// If prepared, playback starts at once and the controller is anchored to the
				// container and shown; otherwise onPrepared does this when ready.
				if (isPrepared) {
					previewImageView.setVisibility(GONE);
					playImageView.setVisibility(GONE);
					videoSurface.setVisibility(VISIBLE);
					controller.setMediaPlayer(VideoPreview2.this);
					controller
							.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
					player.start();
					controller.show();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					playImageView.setVisibility(View.GONE);
					isWaitingVideoToPrepare = true;
				}

			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Each new surface rebinds the display and prepares again. If the player is already
		// preparing or prepared, for example when the surface is recreated after videoSurface
		// moves, IllegalStateException is swallowed.
		player.setDisplay(surfaceHolder);
		try {
			player.prepareAsync();
		} catch (IllegalStateException e) {

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

	/**
	 * Implement VideoControllerView.MediaPlayerControl
	 */

	@Override
	public void start() {
		player.start();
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

		// The flag flips first, so the branches below test the new state (false means shrinking
		// back inline), and ResizeAnimation's listener reads the same flipped value.
		isFullScreen ^= true;

		// The full-screen target is the display's pixel size, for example 1920x1080.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int toWidth = displayMetrics.widthPixels;
		int toHeight = displayMetrics.heightPixels;

		// Read before the view moves, so ResizeAnimation knows whether to call stopButtonClick.
		boolean mIsPlaying = player.isPlaying();

		// Shrinking puts the surface back in the container and animates from screen size to the
		// stored inline size.
		if (!isFullScreen) {
			((ViewGroup) (videoSurface).getParent())
					.removeView(videoSurface);
			container.addView(videoSurface);
			ResizeAnimation resizeAnimation = new ResizeAnimation(container,
					toWidth, toHeight, containerWidth, containerHeight,
					mIsPlaying);
			container.setAnimation(resizeAnimation);
		} else {
			((ViewGroup) (videoSurface).getParent())
					.removeView(videoSurface);
			((ViewGroup) getRootView()).addView(videoSurface);
			// Expanding moves the surface into the root view, which must be a ViewGroup. It
			// records the inline size before animating from that size to the screen size.
			containerHeight = container.getMeasuredHeight();
			containerWidth = container.getMeasuredWidth();

			ResizeAnimation resizeAnimation = new ResizeAnimation(container,
					containerWidth, containerHeight, toWidth, toHeight,
					mIsPlaying);
			container.setAnimation(resizeAnimation);
		}
		controller.updateFullScreen();
	}

	/**
	 * Implement MediaPlayer.OnPreparedListener
	 */

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		isPrepared = true;
		// Playback auto-starts only when a play tap is waiting; the controller is anchored to the
		// container before showing.
		if (isWaitingVideoToPrepare) {
			progressBar.setVisibility(View.GONE);
			previewImageView.setVisibility(View.GONE);
			controller.setMediaPlayer(this);
			controller
					.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
			player.start();
			controller.show();
		}
		isWaitingVideoToPrepare = false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Full screen is left first so the cover and play button reappear inline.
		if (isFullScreen) {
			toggleFullScreen();
		}

		previewImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
		controller.hide();
	}

	/**
	 * Stored only to be passed to every OnAnimating callback.
	 */
	public void setVideoPosition(int mVideoPosition) {
		this.mVideoPosition = mVideoPosition;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// If init has not run, context is null; the cast then yields null and the null checks
			// in ResizeAnimation skip every callback. A non-null Context that does not implement
			// OnAnimating throws.
			mOnAnimating = (OnAnimating) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"You Must implement OnAnimating interface from VideoPreview class");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Needs init to have run. It resets the cover, play button and spinner, hides the
		// controller and releases the player, which cannot be reused afterwards.
		super.onDetachedFromWindow();
		mOnAnimating = null;
		previewImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(GONE);
		controller.hide();
		player.release();
	}

	/**
	 * Resizes a view's layout linearly over 100 ms; the view's LayoutParams must be
	 * FrameLayout.LayoutParams.
	 */
	public class ResizeAnimation extends Animation implements Animation.AnimationListener {

		private float mToHeight;
		private float mToWidth;
		private float mFromHeight;
		private float mFromWidth;
		private View mView;
		private boolean mIsPlaying = false;

		public ResizeAnimation(View v, float fromWidth, float fromHeight,
				float toWidth, float toHeight, boolean mIsPlaying) {
			mToHeight = toHeight;
			mToWidth = toWidth;
			mFromHeight = fromHeight;
			mFromWidth = fromWidth;
			mView = v;
			this.mIsPlaying = mIsPlaying;
			setDuration(100);
			setInterpolator(new LinearInterpolator());
			setAnimationListener(this);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Example: from 640x360 to 1920x1080 at interpolatedTime 0.5, width is
			// (1920-640)*0.5+640 = 1280 and height is (1080-360)*0.5+360 = 720. The int casts
			// truncate fractions.
			float height = (mToHeight - mFromHeight) * interpolatedTime
					+ mFromHeight;
			float width = (mToWidth - mFromWidth) * interpolatedTime
					+ mFromWidth;
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mView
					.getLayoutParams();
			p.height = (int) height;
			p.width = (int) width;
			// A layout pass is requested each frame so the new size applies during the animation.
			mView.requestLayout();
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// isFullScreen has already been flipped by toggleFullScreen, so false means a shrink
			// and true means an expand.
			if (mOnAnimating != null && !isFullScreen) {
				mOnAnimating.onShrinkStart(mVideoPosition);
			}
			if (mOnAnimating != null && isFullScreen) {
				mOnAnimating.onExpandStart(mVideoPosition);
			}
			// If video was playing when the toggle began, stopButtonClick is called here and again
			// at the end.
			if (mIsPlaying) {
				controller.stopButtonClick();
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mOnAnimating != null && !isFullScreen) {
				mOnAnimating.onShrinkEnd(mVideoPosition);
			}
			if (mOnAnimating != null && isFullScreen) {
				mOnAnimating.onExpandEnd(mVideoPosition);
			}
			if (mIsPlaying) {
				controller.stopButtonClick();
				// If the player is not playing after the second call, the controller is hidden.
				if (!isPlaying()) {
					controller.hide();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}
}
