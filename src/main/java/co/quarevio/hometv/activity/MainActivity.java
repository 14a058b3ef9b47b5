/*
 * The activity plays one TV channel stream on a SurfaceView and surrounds it with four
 * swipe-driven drawers: a channel list on the left, an up-next or catch-up programme list on the
 * right, a menu at the top and a two-step bottom drawer with the current programme. Static fields
 * hold the current and previous stream URL, channel id, logo and aspect ratio, so setStreamUrl can
 * run before the activity exists and startPrevious can return to the last channel. Channel changes
 * go through startStream or startProgrammeItem, which set those fields, show the loading overlay,
 * prepare the player through checkSubscription and openVideo, and rebuild the quick-look shelf and
 * programme list. DroidPlayerAdapter routes player callbacks into doPreparation, the overlay and
 * the error popups, and an idle timer turns a stream that does not start within 25 seconds into an
 * error. Time-shifted playback is a delay in seconds added to the stream URL and tracked in
 * timeInPast, pausedAt and catchupData.
 */
package co.quarevio.hometv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.ProgrammesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.Item;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.davor.MyListItem;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.debug.ViewServer;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.DroidMediaPlayer;
import co.quarevio.hometv.player.ErrorDescription;
import co.quarevio.hometv.player.IMediaPlayer;
import co.quarevio.hometv.player.PlaybackError;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.PopupLayout;
import co.quarevio.hometv.widget.PullToRefreshListView;
import co.quarevio.hometv.widget.UpNextListView;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.TwoStepDrawer;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The implemented DrawerManager interface is written with its full package because the nested
 * DrawerManager class further down shadows the simple name inside this class.
 */
public class MainActivity extends TouchActivity implements co.quarevio.hometv.activity.DrawerManager,
		ClientProperties.PlayerActivity {

	public static final String TAG = "MobileTVMainActivityOld";
	public final static String LOG_TAG = "MobileTV";

	/**
	 * Keeps error and lag popups from stacking. It is set after a popup is shown and cleared in
	 * that popup's callbacks, and doPreparation will not start playback while it is true.
	 */
	private boolean errorShown = false;
	/**
	 * Set by enlargeVideoSize and cleared by resetVideoSize. While it is true, onVideoSizeChanged
	 * stores the new size but does not resize, so the cropped full-screen layout stays.
	 */
	private boolean isFullscreen = false;

	private final Func func = new Func();

	/**
	 * Replaced with a new instance on each openVideo call. Its isPlaying() always returns true, so
	 * the checks that combine it with mMediaPlayer.isPlaying() depend only on the player.
	 */
	private DroidPlayerAdapter mpAdapter;
	private boolean useHierarchyViewer = false;

	/**
	 * Created lazily in openVideo, then released and set to null in surfaceDestroyed, onStop and
	 * onDestroy. Any code that runs after those points must check it for null.
	 */
	public IMediaPlayer mMediaPlayer = null;
	/**
	 * Returned by getPlayer(). onCreate switches it to "mMediaPlayer2" between its two
	 * ClientProperties.obtain calls, and the logs after the second call are marked as the other
	 * signature and version.
	 */
	private String mSelectedMediaPlayer = "mMediaPlayer";

	/**
	 * Static so a URL set through setStreamUrl before the activity starts, or kept from an earlier
	 * instance, is the one openVideo plays.
	 */
	private static String sStreamUrl;
	/**
	 * These "Old" fields hold the channel before the last change. setStreamUrl shifts values into
	 * them only when the URL really changes, and onCreate clears them to null and -1.
	 */
	private static String sStreamUrlOld;
	private static String mLogoUrl;
	private static String mLogoUrlOld;
	private static long mChannelId;
	private static long mChannelIdOld;
	
	/**
	 * Width divided by height of the channel's video. Zero turns enlargeVideoSize and
	 * resetVideoSize into no-ops and makes resizeVideoSize fall back to the screen's ratio.
	 */
	private static float mChannelAspectRatio;
	private static float mChannelAspectRatioOld;

	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private FrameLayout mVideoFrame = null;
	/**
	 * Layout params of the surface, captured on the first enlargeVideoSize call and reused by
	 * later ones.
	 */
	private ViewGroup.MarginLayoutParams surfaceParamas;

	/**
	 * The drawer that is currently open, or null when all are closed. The shared state listener in
	 * initDrawers keeps it up to date, and the swipe, tap and touch-dispatch logic all branch on
	 * it.
	 */
	private Drawer mActiveDrawer;
	private Drawer mTopDrawer;
	private Drawer mLeftDrawer;
	private Drawer mRightDrawer;
	private Drawer mBottomDrawer;
	/**
	 * Joins the bottom drawer with the programmes shelf for two-step opening. Closing goes through
	 * closeAll so that both steps fold together.
	 */
	private TwoStepDrawer mBottomDrawerComposition;
	private MenuDrawerListener mMenuManager;

	private View mVideoErrorOverlay;

	/**
	 * Holds a drawer that should open once the active drawer has finished closing. The swipe
	 * handlers use this to switch drawers in sequence.
	 */
	private DrawerManager drawerOpener = new DrawerManager();

	/**
	 * Copy of the surface margins taken just before enlarging. setStreamUrl resets it to null on
	 * each stream change.
	 */
	private static ViewGroup.MarginLayoutParams origVideoMargins;

	/**
	 * Screen size read from ScreenInfo at the end of onCreate. enlargeVideoSize uses these fields,
	 * while resizeVideoSize reads ScreenInfo again.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * These buttons exist only in the HRT layout and are found in initHRTApp. In other layouts
	 * they stay null, which is why code outside initHRTApp checks them before use.
	 */
	ImageView favorite;
	ImageView startOver;
	ImageView backToLive;
	ImageView pause;

	/**
	 * Static flag set in onCreate and cleared in onStop. onStart calls onCreate again while it is
	 * false, so a stopped activity rebuilds its layout and player when it returns.
	 */
	private static boolean created;
	/**
	 * True when playback is paused. restartVideo will not resume while it is set, and
	 * initQuickLook leaves the progress bar where it is.
	 */
	private boolean videoIsPaused = false;
	/**
	 * The programme played in catch-up mode. Any non-null value means catch-up (isCatchup), which
	 * changes how the programme list is built and what happens when playback completes.
	 */
	private static ProgrammeItem catchupData;
	/**
	 * Seconds by which playback runs behind live, sent as the URL's delay parameter. Zero means
	 * live playback.
	 */
	private static long timeInPast = 0;
	/**
	 * Epoch seconds at which the user paused. Zero means there is no time-shifted resume pending,
	 * so the play button simply restarts the player.
	 */
	private static long pausedAt = 0;
	private boolean favoriteUpdating = false;
	// Save current channel's programme
	private ProgrammeItem mProgramme;

	/**
	 * Last video size reported by onVideoSizeChanged. resizeVideoSize overwrites Width with a
	 * width derived from the aspect ratio.
	 */
	private int Height;
	private int Width;
	/**
	 * Position of the current channel in the channel list view, including the fromTop offset. The
	 * left drawer scrolls to it whenever it opens or closes.
	 */
	private int channelPosition;
	private ScrollingListView mChannelList;
	private MyListAdapter mChannelListAdapter;
	private ScreenInfo screenInfo;

	/**
	 * Credits progress bar that initQuickLook assigns. It is shown while LoadCredits runs and
	 * hidden by fillCredits.
	 */
	private View progress;
	private View more;
	private LinearLayout mCredits;
	// Credits state of the current programme
	public static boolean emptyCredits = true;
	/**
	 * Stops fillCredits from adding the credit rows twice for the same programme. initQuickLook
	 * resets it for each new programme.
	 */
	public static boolean filledCredits = false;
	// Set while a catchup stream is chosen, so that fresh EPG data does not switch the player back to live
	public static boolean shouldPlayCatchup = false;
	/**
	 * False from the start of openVideo until doPreparation has started playback.
	 */
	public static boolean isPlayerReady = false;
	public static ProgrammeItem currentProgrammeItem;

	// Setup swiping
	private float firstX;
	private float firstY;
	private MotionEvent touched; // At the beginning of scrolling keep this event
	/**
	 * Becomes true once a horizontal move goes past 5 pixels. From then on, touches go to the
	 * channel list as a scroll instead of being read as a tap.
	 */
	private boolean swiping = false;
	/**
	 * Captured when the programme list is built and read later by its pull-to-refresh listener.
	 */
	private SafeList<ProgrammeItem> todayProgrammes;
	private SafeList<ProgrammeItem> tomorrowProgrammes;

	/**
	 * While true, doPreparation will not start a prepared stream. It is set by cancelling an error
	 * or lag popup and by finishSoft, and cleared by onStart and openVideo.
	 */
	private boolean stopped = false;

	/**
	 * Restarts the drawer idle timer while the user scrolls the credits. It returns false so the
	 * scroll view still handles the event.
	 */
	private View.OnTouchListener scrollListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Drawer.restartTimer();
			}

			return false;
		}
	};

	/**
	 * Calls errorOccured after 25000 ms unless stopped first. openVideo and channel switches
	 * restart it, and buffering end and doPreparation stop it, so a stream that never starts ends
	 * in the error popup.
	 */
	private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000L).setAction(new Runnable() {

		@Override
		public void run() {
			errorOccured();
		}
	});

	// Timer to remove bottomDrawer TWO step action
	private Handler handler = new Handler();
	/**
	 * Closes both steps of the bottom drawer. It does nothing once the activity is finishing, and
	 * onDestroy removes any pending post of it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (isFinishing())
				return;

			mBottomDrawerComposition.closeAll();
			handler.removeCallbacks(this);
		}
	};

	/**
	 * Playback is tied to the surface's life. Creation stores the holder and opens the video, and
	 * destruction releases the player, because it cannot render without a surface; the next
	 * surfaceCreated builds a new player.
	 */
	SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "CREATE_SURFACE");

			mSurfaceHolder = holder;
			Log.i(TAG, "Video surface created...");
			MainActivity.this.checkSubscription();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Log.d(TAG, "CHANGE_SURF");
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "DESTROY_SURF");

			// Clearing the holder and the player together means a later openVideo creates a fresh
			// DroidMediaPlayer instead of reusing one bound to a dead surface.
			mSurfaceHolder = null;

			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	};

	/**
	 * Returns the shared state to live playback: no catch-up programme, no delay and no pending
	 * paused position. It also hides the back-to-live button when that button exists.
	 */
	private void resetCatchupData() {
		catchupData = null;
		shouldPlayCatchup = false;
		pausedAt = 0;
		timeInPast = 0;
		if (backToLive != null)
			backToLive.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts a programme from its beginning in catch-up mode. The delay is the time since the
	 * programme started: a programme that began 1000 seconds ago gives timeInPast 1000 and
	 * "&chunk_time=<now>&delay=1000" on the channel URL. The catch-up state is cleared first and
	 * then set again, and the method does nothing when the programme has no channel.
	 */
	public void startProgrammeItem(ProgrammeItem programmeItem) {
		if (programmeItem.channel == null)
			return;
		resetCatchupData();

		final Channel channel = programmeItem.channel;
		timeInPast = System.currentTimeMillis() / 1000 - programmeItem.start;
		setStreamUrl(channel.streamUrl + "&chunk_time="+System.currentTimeMillis() / 1000
				+ "&delay="+timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
		if (backToLive != null)
			backToLive.setVisibility(View.VISIBLE);
		pausedAt = 0;
		catchupData = programmeItem;
		// Set last, after setStreamUrl, so fresh EPG data sees catch-up playback only once the new
		// URL is in place.
		shouldPlayCatchup = true;

		showOverlay(channel.getLogoUrl());
		checkSubscription();

		initQuickLook();

		initProgrammesListForChannel(channel.id);
	}

	/**
	 * Live start for a channel. It clears catch-up state first and does nothing for ids missing
	 * from EPGData.channelMap.
	 */
	public void startStreamByChannelId(long channelId) {
		final Channel channel = EPGData.channelMap.get(channelId);
		if (channel == null)
			return;
		resetCatchupData();
		startStream(channel.streamUrl, channelId, channel.getLogoUrl(), channel.getAspectRatio());
	}

	/**
	 * Restarts the channel with chunkTime seconds of delay. Unlike the one-argument overload it
	 * keeps catchupData and timeInPast, so the pause and seek handlers resume within the same
	 * catch-up session.
	 */
	public void startStreamByChannelId(long channelId, long chunkTime) {
		final Channel channel = EPGData.channelMap.get(channelId);
		if (channel == null)
			return;
		if (backToLive != null)
			backToLive.setVisibility(View.VISIBLE);
		startStream(channel.streamUrl + "&chunk_time="+System.currentTimeMillis()/1000
				+ "&delay="+chunkTime, channelId,
				channel.getLogoUrl(), channel.getAspectRatio());
	}

	/**
	 * Current values move into the "Old" fields only when the URL changes. Picking the same URL
	 * again therefore keeps the earlier channel for startPrevious. Catch-up URLs carry the current
	 * time, so they nearly always count as a change. It does not start playback.
	 */
	public static String setStreamUrl(String url, long channelId, String logoUrl, float aspectRatio) {
		if (sStreamUrl != null && !sStreamUrl.equals(url)) {
			sStreamUrlOld = sStreamUrl;
			mLogoUrlOld = mLogoUrl;
			mChannelIdOld = mChannelId;
			mChannelAspectRatioOld = mChannelAspectRatio;
		}
		sStreamUrl = url;
		mLogoUrl = logoUrl;
		mChannelId = channelId;
		mChannelAspectRatio = aspectRatio;
		origVideoMargins = null;
		return sStreamUrl;
	}

	/**
	 * Static form of the catch-up URL setup. Unlike startProgrammeItem, it neither resets catch-up
	 * state, sets shouldPlayCatchup nor starts the player.
	 */
	public static void setStreamCatchupStreamUrl(ProgrammeItem ppx) {
		final Channel channel = ppx.channel;
		timeInPast = System.currentTimeMillis() / 1000 - ppx.start;
		setStreamUrl(channel.streamUrl + "&chunk_time="+System.currentTimeMillis() / 1000
				+ "&delay="+timeInPast, channel.id,
				channel.getLogoUrl(), channel.getAspectRatio());
		catchupData = ppx;
	}

	/**
	 * Plays the previous channel live when one is stored, non-empty and different from the current
	 * URL. Otherwise it opens the home activity.
	 */
	public void startPrevious() {
		if (sStreamUrlOld != null && !sStreamUrl.equals(sStreamUrlOld) && !"".equals(sStreamUrlOld)) {
			resetCatchupData();
			startStream(sStreamUrlOld, mChannelIdOld, mLogoUrlOld, mChannelAspectRatioOld);
		} else {
			Intent intent = new Intent(App.getContext(), App.getHomeActivityClass());
			startActivity(intent);
		}
	}

	public static String getStreamUrl() {
		return sStreamUrl;
	}

	public static long getChannelId() {
		return mChannelId;
	}

	public static void setChannelId(long channelId) {
		mChannelId = channelId;
	}

	public static String getChannelLogo() {
		return mLogoUrl;
	}

	/**
	 * Order matters: the static stream fields must be set before checkSubscription reads
	 * sStreamUrl, and before initQuickLook and the programme list read the channel id.
	 */
	public void startStream(String streamUrl, long channelId, String logoUrl, float aspectRatio) {
		setStreamUrl(streamUrl, channelId, logoUrl, aspectRatio);
		showOverlay(logoUrl);

		checkSubscription();

		initQuickLook();

		initProgrammesListForChannel(channelId);
	}

	@Override
	public void setActiveDrawer(Drawer drawer) {
		mActiveDrawer = drawer;
	}

	@Override
	public Drawer getActiveDrawer() {
		return mActiveDrawer;
	}

	/**
	 * The bottom drawer is closed through the composition so that its shelf folds too. Other
	 * drawers close directly, and with none open nothing happens.
	 */
	@Override
	public void closeActiveDrawer() {
		if (mActiveDrawer == mBottomDrawer) {
			mBottomDrawerComposition.closeAll();
		} else if (mActiveDrawer != null) {
			mActiveDrawer.close();
		}
	}

	@Override
	public String getPlayer() {
		return mSelectedMediaPlayer;
	}

	@Override
	public void onLongPress() {
	}
	
	/**
	 * Returns false before initDrawers has created the menu manager, so the key falls through to
	 * default handling.
	 */
	public boolean onMenuKeyPressed() {
		if (mMenuManager != null) {
			mMenuManager.postToggle();
			return true;
		}
		return false;
	}

	public boolean isCatchup() {
		return catchupData != null;
	}

	/**
	 * Four cases. With nothing open, the left drawer opens. With the right drawer open, the swipe
	 * only closes it. With the top or bottom drawer open, the left drawer is queued and the active
	 * one closed, so drawerOpener opens it afterwards. With the left drawer open, nothing happens.
	 * An open shelf step is folded first.
	 */
	public boolean onSwipeRight() {
		if (!mBottomDrawerComposition.isShelfClosed())
			mBottomDrawerComposition.closeAll();
		if (mActiveDrawer == null) { // All drawers are closed.
			// Open this drawer
			mLeftDrawer.open();
		} else if (mRightDrawer == mActiveDrawer) { // If the opposite drawer is open, close it
			mRightDrawer.close();
		} else if (mActiveDrawer != mLeftDrawer) { // Close unwanted open drawer
			// and open left drawer
			drawerOpener.setNextDrawer(mLeftDrawer).closeActive();
		}
		return true;
	}

	public boolean onSwipeLeft() {
		if (!mBottomDrawerComposition.isShelfClosed())
			mBottomDrawerComposition.closeAll();
		if (mActiveDrawer == null) { // All drawers are closed.
			// Open this drawer
			mRightDrawer.open();
		} else if (mLeftDrawer == mActiveDrawer) { // If the opposite drawer is open, close it
			mLeftDrawer.close();
		} else if (mActiveDrawer != mRightDrawer) { // Close unwanted open drawer
			// and open right drawer
			drawerOpener.setNextDrawer(mRightDrawer).closeActive();
		}
		return true;
	}

	/**
	 * With the bottom drawer open, a second upward swipe expands the shelf. While the drawer is
	 * still animating (not OPEN), the swipe is ignored so the shelf never opens ahead of the
	 * drawer.
	 */
	public boolean onSwipeUp() {
		if (mActiveDrawer == null) { // All drawers are closed.
			// Open this drawer
			mBottomDrawerComposition.openDrawer();
		} else if (mBottomDrawer == mActiveDrawer) {
			if (mBottomDrawer.getState() != Drawer.State.OPEN)
				return true; // Important get this sequence
			mBottomDrawerComposition.forceOpenShelf();
		} else if (mTopDrawer == mActiveDrawer) { // If the opposite drawer is open, close it
			mTopDrawer.close();
		} else if (mActiveDrawer != mBottomDrawer) { // Close unwanted open
			// drawer and open bottom
			// drawer
			drawerOpener.setNextDrawer(mBottomDrawer).closeActive();
		}
		return true;
	}

	/**
	 * Mirrors onSwipeUp for the top drawer. A downward swipe over the open bottom drawer closes
	 * both of its steps instead of opening the top one.
	 */
	public boolean onSwipeDown() {
		if (mActiveDrawer == null) { // All drawers are closed.
			// Open this drawer
			mTopDrawer.open();
		} else if (mBottomDrawer == mActiveDrawer) { // If the opposite drawer is open, close it
			mBottomDrawerComposition.closeAll();
		} else if (mActiveDrawer != mTopDrawer) { // Close unwanted open drawer
			// and open top drawer
			drawerOpener.setNextDrawer(mTopDrawer).closeActive();
		}
		return true;
	}

	/**
	 * A tap opens the bottom drawer when nothing is open and closes the open drawer otherwise. A
	 * NullPointerException from these calls is printed rather than thrown.
	 */
	public boolean onTap() {
		try {
			if (mActiveDrawer == null) {
				mBottomDrawerComposition.openDrawer();
			} else {
				closeActiveDrawer();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that onStart, which runs next, does not call onCreate a
		// second time.
		created = true;
		super.onCreate(savedInstanceState);

		Log.d(TAG, "Opening player with streamUrl = " + sStreamUrl);
		// FLAG_SECURE stops the window's content from appearing in screenshots or on non-secure
		// displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// The previous channel is forgotten on each creation, so startPrevious only goes back to
		// channels chosen in this instance.
		sStreamUrlOld = null;
		mLogoUrlOld = null;
		mChannelIdOld = -1;
		mChannelAspectRatioOld = -1;

		Log.i(TAG, "Hidding system bar...");
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		if(App.getCurrentType() == App.Type.HRT) {
			setContentView(R.layout.hrt_video);
		} else {
			setContentView(R.layout.video);
		}
		
		TextView tv = (TextView) findViewById(R.id.menu_caption);
		if(tv != null) {
			tv.setText(L10N.getTarget("video/lbl_title", "Kanali"));
		}

		mVideoErrorOverlay = findViewById(R.id.error_overlay);

		// The loader overlay is inflated only when it is not already present, so a repeat onCreate
		// through onStart reuses it.
		if (mOverlay == null) {
			mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
		}

		showOverlay(mLogoUrl);
		if(App.getCurrentType() == App.Type.HRT) {
			initHRTApp();
		}
		
		// Channels list in drawer
		initChannelList();

		// Add all application drawers
		initDrawers();

		// Same as refresh
		initProgrammesListForChannel(mChannelId);
		// initQuickLook runs after initHRTApp because it sets the visibility of the HRT buttons,
		// and after the drawers are set up because it fills the bottom shelf.
		initQuickLook();

		final SelectorMenu selectorMenu = (SelectorMenu) mTopDrawer.findViewById(R.id.main_menu);
		setupScaling(selectorMenu.findViewById(R.id.menu_scale_btn));
		setupActivitySelector(selectorMenu);

		// MEDIA_PLAYER FUNCTIONALITY STARTS HERE
		// Initialize player BEGIN
		func.determineSQLiteVersion();

		ClientProperties clientProperties1 = ClientProperties.obtain(this);

		Log.d(TAG, clientProperties1.getMediaPlayerSignature());
		Log.d(TAG, clientProperties1.getMediaPlayerVersion());
		Log.d(TAG, clientProperties1.getScreenInfo().toString());
		Log.d(TAG, String.valueOf(clientProperties1.getScreenInfo().getDensity()));
		Log.d(TAG, String.valueOf(clientProperties1.getScreenInfo().getDPI()));

		clientProperties1.getDeviceInfo();
		mSelectedMediaPlayer = "mMediaPlayer2";
		ClientProperties clientProperties2 = ClientProperties.obtain(this);

		Log.d(TAG, clientProperties2.getMediaPlayerSignature());    // other signature
		Log.d(TAG, clientProperties2.getMediaPlayerVersion());    // other version

		// On mobile data, playback starts only when "data3g" is stored as true. With no
		// connection, an error popup is shown that goes back when closed. On any other status, the
		// surface is created and playback starts.
		boolean available3g = App.getStorage().readBoolean("data3g", false);
		Network.ConnectionStatus status = Network.getConnectionStatus(this);
		if (status.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
			if (available3g) {
				startPlayback();
			} else {
				showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_popup_3g_disabled",
						"Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
						new ErrorPopupCallback() {

					@Override
					public void onClose() {
						performActionBack();
					}
				});
			}
		} else if (status.equals(Network.ConnectionStatus.NO_CONNECTION)) {
			showError(L10N.getTarget("messages/lbl_warning"),
					L10N.getTarget("messages/lbl_error_no_internet_connection"),
					new ErrorPopupCallback() {

						@Override
						public void onClose() {
							performActionBack();
						}
					});
		} else {
			startPlayback();
		}
		// Initialize player END

		if (!available3g) {
			// The watcher is registered only when mobile playback is not allowed. If the
			// connection moves to mobile data later, it pauses the player, marks the pause and
			// shows the same blocking popup.
			Network.setConnectionStatusListener(this, new Network.ConnectionStatusListener() {

				@Override
				public void onStatusChanged(final Network.ConnectionStatus oldConnectionStatus, final Network.ConnectionStatus newConnectionStatus,
						final String extraInfo) {
					// The status change is handled on the UI thread because it touches views and
					// the player.
					MainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.i(TAG, "Network status changed from [" + oldConnectionStatus + "] to [" + newConnectionStatus + "], extraInfo = "
									+ extraInfo);
							if (newConnectionStatus.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
								if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
									mMediaPlayer.pause();
									if (pause != null) {
										pause.setImageResource(R.drawable.channel_play);
										videoIsPaused = true;
									}
								}
								showError(L10N.getTarget("messages/lbl_warning"),
										L10N.getTarget("messages/lbl_popup_3g_disabled",
										"Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
										new ErrorPopupCallback() {

									@Override
									public void onClose() {
										performActionBack();
									}
								});
							}
						}
					});
				}
			});
		}

		// MEDIA_PLAYER FUNCTIONALITY ENDS HERE

		if (useHierarchyViewer) {
			ViewServer.get(MainActivity.this).addWindow(MainActivity.this);
		}

		// Screen size is read last, once the layout is set. enlargeVideoSize relies on these
		// fields.
		screenInfo = new ScreenInfo(getWindowManager().getDefaultDisplay()); // Used for resizing.

		screenWidth = screenInfo.getWidth();
		screenHeight = screenInfo.getHeight();
	}

	/**
	 * Wires the HRT playback buttons. Start-over replays the catch-up programme, or the current
	 * live programme, from its start. Pause pauses first and later resumes through a delayed
	 * stream. Back-to-live clears all time shift. Each button ignores clicks before a player
	 * exists.
	 */
	private void initHRTApp() {

		more = findViewById(R.id.more);
		startOver = (ImageView) findViewById(R.id.start_over);
		pause = (ImageView) findViewById(R.id.pause);
		backToLive = (ImageView) findViewById(R.id.live);
		favorite = (ImageView) findViewById(R.id.favorite);


		if (isCatchup()) {
			backToLive.setVisibility(View.VISIBLE);
		} else {
			backToLive.setVisibility(View.INVISIBLE);
		}

		// The filled favourite icon is set only when the channel is in the list; otherwise the
		// layout's default icon stays.
		if (favorite != null && EPGData.favoriteList.contains(getChannelId())) {
			favorite.setImageResource(R.drawable.live_screen_favorite);
		}

		startOver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mMediaPlayer == null)
					return;

				backToLive.setVisibility(View.VISIBLE);
				if (isCatchup()) {
					startProgrammeItem(catchupData);
				}
				else if (mProgramme != null) {
					startProgrammeItem(mProgramme);
				}
			}
		});

		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mMediaPlayer == null)
					return;

				// Pausing records the epoch second in pausedAt, because a live stream cannot be
				// held: resuming restarts the stream with the extra delay.
				if (!videoIsPaused) {
					videoIsPaused = true;
					backToLive.setVisibility(View.VISIBLE);
					pausedAt = System.currentTimeMillis()/1000;
					mMediaPlayer.pause();
					pause.setImageResource(R.drawable.channel_play);
				} else {
					videoIsPaused = false;
					// pausedAt is zero when the pause came from the network watcher, an error or
					// catch-up completion, which mark videoIsPaused without a position. In that
					// case the player is simply restarted.
					if (pausedAt == 0) {
						mMediaPlayer.start();
						return;
					}
					pause.setImageResource(R.drawable.channel_pause);
					// The pause length adds to the existing delay. With timeInPast 0 and a
					// 30-second pause, the stream is requested with delay=30, so playback
					// continues where it stopped.
					timeInPast += System.currentTimeMillis()/1000 - pausedAt;
					startStreamByChannelId(getChannelId(), timeInPast);
				}
			}

		});

		backToLive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetCatchupData();
				videoIsPaused = false;
				startStreamByChannelId(getChannelId());
			}
		});
	}

	/**
	 * Rebuilds the right drawer's list for a channel. It holds one "NEXT UP" section of upcoming
	 * items, plus one section per past day in catch-up mode, and pulling down adds earlier days.
	 * The old adapter is removed first, so the early returns leave an empty list rather than
	 * another channel's programmes.
	 */
	private void initProgrammesListForChannel(long channelId) {
		final boolean catchup = isCatchup();

		final Day day = Utilities.getTodaysDay();
		final Day nextDay = day.getNextDay();

		final UpNextListView programmesList = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
		programmesList.setAdapter(null);
		programmesList.resetDays();
		programmesList.setTextPullToRefresh(L10N.getTarget("video/lbl_pull_to_load", "Pull to load previous day"));
		programmesList.setTextReleaseToRefresh(L10N.getTarget("video/lbl_release_to_load", "Release to load previous day"));
		programmesList.setTextRefreshing(L10N.getTarget("video/lbl_loading_epg", "Loading..."));

		if (EPGData.channelMap == null)
			return;
		final Channel channel = EPGData.channelMap.get(channelId);
		if (channel == null)
			return;

		programmesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Channels without catch-up ignore clicks on programmes.
				if (!channel.isCatchupEnabled())
					return;
				if (parent == null)
					return;
				ProgrammeItem ppx = (ProgrammeItem) parent.getItemAtPosition(++position);
				// Only programmes that have ended and have a database id start catch-up playback.
				// Running, upcoming and id-less items do nothing.
				if (ppx != null && ppx.stop <= System.currentTimeMillis() / 1000
						&& ppx.dbId != 0) { // Programmes in past
					startProgrammeItem(ppx);
					closeActiveDrawer();
				}
			}
		});

		// this is for the Catchup programme list and for the next up programme
		// list is the same
		final LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = channel.programmesMap;
		// day is the today day
		todayProgrammes = programmesMap.get(day);
		tomorrowProgrammes = programmesMap.get(nextDay);

		final SafeList<String> programmeListHeader = new SafeList<String>();
		final SafeList<SafeList<ProgrammeItem>> programmeList = new SafeList<SafeList<ProgrammeItem>>();
		SafeList<ProgrammeItem> programmesListNextFrame = new SafeList<ProgrammeItem>();

		// fill with upcoming items from today
		long now = System.currentTimeMillis() / 1000;

		// Only items starting now or later count as upcoming, so the running programme is left
		// out. Hidden programmes, or every programme of a hidden channel, are skipped.
		for (ProgrammeItem ppx : todayProgrammes) {
			if (ppx.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN)
				if (ppx.start >= now) {
				programmesListNextFrame.add(ppx);
			}
		}

		// The last item of today marks where tomorrow's items may continue. When none is returned,
		// the method stops with the list left empty.
		ProgrammeItem lastTodayPpx = todayProgrammes.safeGet(todayProgrammes.size() - 1);
		if (lastTodayPpx == null) {
			return;
		}

		// nothing is running now and nothing more is coming up today
		if (Utilities.getFirstProgrammeItem(EPGData.channelMap.get(Long.valueOf(channelId)).todayProgrammes) == null) {
			// When no programme is running, an empty upcoming list also ends the method before any
			// adapter is set.
			if (programmesListNextFrame.size() == 0) {
				return;
			}

			ProgrammeItem ppx = programmesListNextFrame.get(0);
			if (ppx == null) {
				return;
			}
		}

		// add tomorrow's items that start before the morning cut-off
		int currentHour = Integer.parseInt(Utilities.getLocalTime(
				System.currentTimeMillis(), "HH:mm").split(":")[0]);
		// Tomorrow's items are added only if they start at or after today's last stop time and are
		// not hidden. The loop ends at the first item past the current hour or past 06:00, relying
		// on start order. At 23:10, items at 00:30, 02:00 and 06:00 are added, and an item at
		// 06:10 stops the loop.
		for (ProgrammeItem ppx : tomorrowProgrammes) {
			if (ppx.start < lastTodayPpx.stop)
				continue;

			if (ppx.getParentState() == ParentState.HIDDEN || channel.getParentState() == ParentState.HIDDEN)
				continue;

			String[] time = Utilities.getLocalTime(ppx.start, "HH:mm").split(":");
			int ppxHour = Integer.parseInt(time[0]);
			int ppxMin = Integer.parseInt(time[1]);

			if (ppxHour > currentHour)
				break;
			else if (ppxHour == 06 && ppxMin > 00)
				break;
			else if (ppxHour > 06)
				break;
			programmesListNextFrame.add(ppx);
		}

		// The upcoming items form a single section under the "NEXT UP" header. The headers and
		// sections lists must stay in step, index for index.
		programmeList.add(programmesListNextFrame);
		programmeListHeader.add(L10N.getTarget("video/lbl_next", "NEXT UP"));

		final ProgrammesAdapter programmesAdapter = new ProgrammesAdapter(this, programmeListHeader, programmeList, catchup);
		// In catch-up mode, the list is anchored at the catch-up programme's day and the earlier
		// days come from getNextDaysCatchup. The days are reversed and each is inserted at index
		// 0, so the sections end up in the order getNextDaysCatchup returned, above "NEXT UP".
		if (catchup == false) {
			programmesList.setAdapter(programmesAdapter);
			programmesAdapter.notifyDataSetChanged();
		} else {
			// we are in catchup mode
			programmesList.setAdapter(programmesAdapter);

			// create the temporary safeList for the programs
			SafeList<ProgrammeItem> listForCatchUpProgrammes = new SafeList<ProgrammeItem>();

			// here we put the day of the catchup item you selected in the
			// catchup day list
			Day catchupProgrammeDay = Utilities
					.getDayOfCatchupProgrammeItem(channel.programmesMap, catchupData);

			if (catchupProgrammeDay != null) {
				// we need to set the catchup day as a current day
				programmesList.currentDay = catchupProgrammeDay.getDayNumber();
				// get the array of days cuz if the day you select in the
				// catchup list is for example day-3 that means that you
				// will start from that day and go to earlier days list
				ArrayList<Day> nextDays = catchupProgrammeDay.getNextDaysCatchup(channel.programmesMap);
				Collections.reverse(nextDays);
				for (Day d : nextDays) {
					listForCatchUpProgrammes = new SafeList<ProgrammeItem>();

					// create the list of the programs for the selected channel
					// and selected day
					SafeList<ProgrammeItem> ppxList = programmesMap.get(d);
					long nowInDay = System.currentTimeMillis() / 1000;
					for (ProgrammeItem ppx : ppxList) {
						// Only programmes that have already started are listed, and the loop stops
						// at the first future one, relying on start order.
						if (ppx.start > nowInDay) {
							// it is future
							break;
						}
						// here we take only programs that have started
						listForCatchUpProgrammes.add(ppx);
					}

					// put the catchup list for the selected day on top of the
					// list
					programmeListHeader.add(0, d.label());
					programmeList.add(0, listForCatchUpProgrammes);
					programmesAdapter.notifyDataSetChanged();
				}
				// set if you are in catchup or you are in today List
				if (catchupProgrammeDay == Utilities.getTodaysDay()) {
					programmesList.setNewDay(0);
				} else {
					programmesList.setNewDay();
				}
			}
		}

		// The refresh listener uses the time at which the list was built, not the time of the
		// pull.
		final long currentTime = now;

		// A pull prepends one earlier section. In live mode, when getCurrentDay() returns 2, it
		// adds today's already-started programmes under "Today"; otherwise it adds the full
		// previous day. Catch-up mode always adds the previous day. With no previous day the
		// refresh just ends, and a day with only hidden items adds no section.
		programmesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isCatchup()) {
					if (programmesList.getCurrentDay() == 2) {

						final SafeList<ProgrammeItem> listForNextDaysProgramms = new SafeList<ProgrammeItem>();
						for (ProgrammeItem ppx : todayProgrammes) {
							if (ppx.getParentState() == ParentState.HIDDEN || channel.getParentState() == ParentState.HIDDEN)
								continue;

							if (ppx.start < currentTime)
								listForNextDaysProgramms.add(ppx);
							else
								break;
						}

						programmesList.setNewDay();

						// add the header to the top
						programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
						programmeList.add(0, listForNextDaysProgramms);

						programmesAdapter.notifyDataSetChanged();
					} else {

						Day d = programmesList.getPreviousDay();
						if (d == null) {
							programmesList.onRefreshComplete();
							return;
						}
						SafeList<ProgrammeItem> ppxList = programmesMap.get(d);
						SafeList<ProgrammeItem> visiblePpxList = new SafeList<ProgrammeItem>();
						for (ProgrammeItem ppx : ppxList) {
							if (ppx.getParentState() == ParentState.HIDDEN || channel.getParentState() == ParentState.HIDDEN)
								continue;
							visiblePpxList.add(ppx);
						}
						if (visiblePpxList.size() > 0) {
							programmeListHeader.add(0, d.label());
							programmeList.add(0, visiblePpxList);

							programmesAdapter.notifyDataSetChanged();
						}
					}
					programmesList.setNewDay();
					programmesList.onRefreshComplete();
				} else {
					Day d = programmesList.getPreviousDay();
					if (d == null) {
						programmesList.onRefreshComplete();
						return;
					}
					SafeList<ProgrammeItem> ppxList = programmesMap.get(d);
					SafeList<ProgrammeItem> visiblePpxList = new SafeList<ProgrammeItem>();
					for (ProgrammeItem ppx : ppxList) {
						if (ppx.getParentState() == ParentState.HIDDEN || channel.getParentState() == ParentState.HIDDEN)
							continue;
						visiblePpxList.add(ppx);
					}
					if (visiblePpxList.size() > 0) {
						programmeListHeader.add(0, d.label());
						programmeList.add(0, visiblePpxList);
						programmesAdapter.notifyDataSetChanged();
					}
					programmesList.setNewDay();
					programmesList.onRefreshComplete();
				}
			}
		});

	}

	/**
	 * The scale button is hidden when full screen is forced. isSelected flips the button's
	 * selected state and returns the old value, so the first click enlarges and the next one
	 * resets.
	 */
	private void setupScaling(View menuScaleButtonView) {
		if (menuScaleButtonView == null)
			return;

		KeyValueStorage storage = App.getStorage();
		if (storage.readBoolean("forceFullscreen", false)) {
			menuScaleButtonView.setVisibility(View.GONE);
			return;
		}

		menuScaleButtonView.setVisibility(View.VISIBLE);
		menuScaleButtonView.setOnClickListener(new View.OnClickListener() {

			private boolean isSelected(View v) {
				final boolean res = v.isSelected();
				v.setSelected(!res);
				return res;
			}

			@Override
			public void onClick(View v) {
				if (isSelected(v)) {
					resetVideoSize();
				} else {
					enlargeVideoSize();
				}
			}
		});
	}

	/**
	 * The surface is created in code and added to the video frame. Playback begins only in
	 * surfaceCreated, once the holder is ready.
	 */
	private void startPlayback() {
		mVideoFrame = (FrameLayout) findViewById(R.id.video_frame);
		mSurfaceView = new SurfaceView(this);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		mVideoFrame.addView(mSurfaceView);

	}

	private void checkSubscription() {
		// onCreate refused playback (mobile data, no connection): there is no surface to play on
		if (mSurfaceView == null)
			return;
		openVideo();
	}

	/**
	 * created is false after onStop, so coming back from the stopped state runs onCreate(null)
	 * again and rebuilds the layout, drawers and player.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		if (!created)
			onCreate(null);
	}

	/**
	 * Reloads the channel items into the adapter. Whenever the observer delivers data,
	 * channelPosition is recomputed as index plus fromTop: a current channel at index 3 with
	 * fromTop 2 gives position 5.
	 */
	public void refreshAdapter(){
		Item item = new Item(getApplicationContext(), new Item.DataObserver() {
			@Override
			public void onDataObtained(Object data) {
				@SuppressWarnings("unchecked")
				ArrayList<MyListItem> lst = (ArrayList<MyListItem>) data;
				for (MyListItem mi : lst)
					if (mi.channelId == mChannelId) {
						MainActivity.this.channelPosition =
								lst.indexOf(mi) + mChannelList.fromTop();
					}

			}
		});
		mChannelListAdapter.refreshItems(item.getItems());
		mChannelList.requestLayout();
	}

	/**
	 * Builds the left drawer's channel list. The overlay touch handler splits taps from horizontal
	 * swipes so one gesture either scrolls the list or picks the centred channel. Choosing a
	 * different channel calls enterPin; when that returns false the overlay is shown, and the
	 * callback then switches channel on success or removes the overlay on failure.
	 */
	public void initChannelList() {
		mChannelList = (ScrollingListView) findViewById(R.id.lista);

		final ArrayList<MyListItem> items = new Item(getApplicationContext(), new Item.DataObserver() {
			@Override
			public void onDataObtained(Object data) {
				@SuppressWarnings("unchecked")
				ArrayList<MyListItem> lst = (ArrayList<MyListItem>) data;
				for (MyListItem mi : lst)
					if (mi.channelId == mChannelId) {
						MainActivity.this.channelPosition =
								lst.indexOf(mi) + mChannelList.fromTop();
					}

			}
		}).getItems();

		mChannelListAdapter = new MyListAdapter(this, items);
		mChannelList.setAdapter(mChannelListAdapter);

		mChannelList.setOverlayTouchHandler(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v,
					final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The down event is copied with MotionEvent.obtain because the framework
					// recycles the original. The copy is replayed to the list when a swipe starts.
					touched = MotionEvent.obtain(event);
					firstX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if(swiping) {
						swiping = false;
						mChannelList.onTouchEvent(event);
						return true;
					}

					// Gives the tapped view a pressed look for 10 ms as tap feedback.
					v.setPressed(true);
					runOnUiThread(new Runnable() {
						public void run() {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									v.setPressed(false);
								}
							}, 10);
						}
					});

					// A tap picks the item at the list's current program index, not the touched
					// row. The onSuccess callback adds fromTop to turn that index into a list
					// position.
					final MyListItem mi = items.get(mChannelList.getCurrentProgram());

					if (mChannelId != mi.channelId && !enterPin(5, mi.rating, mi.channelRating,
							new PopupCallback() {

						@Override
						public void onSuccess() {
							resetCatchupData();
							videoIsPaused = false;

							sIdleTimer.restart();
							if(mi.isRadio)
								mSurfaceView.setBackgroundResource(R.color.black);
							else
								mSurfaceView.setBackgroundResource(0);

							channelPosition = mChannelList.getCurrentProgram() + mChannelList.fromTop();
							startStreamByChannelId(mi.channelId);
						}

						@Override
						public void onFailure() {
							removeOverlay();
						}
					}
							)) {
						showOverlay(mi.icon);
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					if(swiping) {
						mChannelList.onTouchEvent(event);
						return true;
					}
					// Here we start scrolling
					if(Math.abs(event.getX() - firstX) > 5) {
						swiping = true;
						mChannelList.onTouchEvent(touched);
						mChannelList.onTouchEvent(event);
					}
					return true;
				}

				return true;
			}
		});

		// List positions include fromTop leading rows, so the item index is position minus
		// fromTop. Clicks outside the items range are ignored.
		mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final int realIdx = position - mChannelList.fromTop();
				if (realIdx < 0 || realIdx >= items.size())
					return;
			  
				final MyListItem mi = items.get(realIdx);
				mChannelList.scrollToProgram(position);

				if (mChannelId != mi.channelId && !enterPin(5, mi.rating, mi.channelRating,
						new PopupCallback() {

					@Override
					public void onSuccess() {
						resetCatchupData();
						videoIsPaused = false;

						sIdleTimer.restart();
						channelPosition = position;

						if(mi.isRadio)
							mSurfaceView.setBackgroundResource(R.color.black);
						else
							mSurfaceView.setBackgroundResource(0);

						startStreamByChannelId(mi.channelId);
					}

					@Override
					public void onFailure() {
						removeOverlay();
					}
				}
						)) {
					showOverlay(mi.icon);
				}
			}
		});
	}

	/**
	 * Finds the four drawers and attaches the shared listeners: one tracks the active drawer, one
	 * opens a queued drawer and one drives the menu. It also closes the open drawer on idle and
	 * raises all drawers above the video.
	 */
	private void initDrawers() {
		mLeftDrawer = (Drawer) findViewById(R.id.left_drawer);
		mTopDrawer = (Drawer) findViewById(R.id.top_drawer);
		mRightDrawer = (Drawer) findViewById(R.id.right_drawer);
		UpNextListView eplv = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
		eplv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Drawer.restartTimer();
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// LeftDrawer
		mLeftDrawer.addStateListener(new Drawer.StateListener() {
			@Override
			public void onOpen(Drawer drawer) {
				mChannelList.scrollToProgram(channelPosition);
			}

			@Override
			public void onOpened(Drawer drawer) {
				mChannelList.scrollToProgram(channelPosition);
				((PopupLayout)findViewById(R.id.more)).close();
			}

			@Override
			public void onClosed(Drawer drawer) {
				mChannelList.scrollToProgram(channelPosition);
			}
		});


		mBottomDrawer = (Drawer) findViewById(R.id.bottom_drawer);
		final Shelf shelf = (Shelf) findViewById(R.id.programmes_listing);
		mBottomDrawerComposition = TwoStepDrawer.generateFrom(mBottomDrawer, shelf);

		// Keeps mActiveDrawer current. While another drawer is open, the bottom composition is
		// hidden, and it is shown again when that drawer closes. The "more" popup opens only with
		// the bottom drawer.
		Drawer.StateListener activeDrawerDetector = new Drawer.StateListener() {
			@Override
			public void onOpen(Drawer drawer) {
				Drawer.restartTimer();
				if (drawer != mBottomDrawer) {
					// hide bottom Drawer when another drawer opens
					mBottomDrawerComposition.hide();
				}
				setActiveDrawer(drawer);
				Log.d(TAG, "mActiveDrawer = " + drawer.toString() + " ==> " + drawer.getTagStr()
						+ " opened");

				if(drawer == mBottomDrawer) {
					((PopupLayout)findViewById(R.id.more)).open();
				} else {
					((PopupLayout)findViewById(R.id.more)).close();
				}
			}

			@Override
			public void onClosed(Drawer drawer) {
				if (drawer != mBottomDrawer) {
					// show bottom Drawer again when another drawer closes
					mBottomDrawerComposition.show();
				}
				((PopupLayout)findViewById(R.id.more)).close();
				setActiveDrawer(null);
				mBottomDrawerComposition.closeAll();
				Log.d(TAG, "mActiveDrawer = null ==> all drawers " + "closed");
			}
		};
		mLeftDrawer.addStateListener(activeDrawerDetector);
		mTopDrawer.addStateListener(activeDrawerDetector);
		mBottomDrawer.addStateListener(activeDrawerDetector);
		mRightDrawer.addStateListener(activeDrawerDetector);

		// drawerOpener listens on every drawer so a queued drawer opens after any close.
		mLeftDrawer.addStateListener(drawerOpener);
		mTopDrawer.addStateListener(drawerOpener);
		mBottomDrawer.addStateListener(drawerOpener);
		mRightDrawer.addStateListener(drawerOpener);


		// When the drawer idle period ends, the open drawer closes, with the bottom one closing
		// through its composition.
		Drawer.setOnIdleCallback(new Drawer.IdleCallback() {
			@Override
			public void onIdle() {
				Log.v(TAG, "Drawer idle period elapsed...");
				if (mActiveDrawer != null) {
					if (mActiveDrawer == mBottomDrawer) {
						mBottomDrawerComposition.closeAll();
					}else{
						mActiveDrawer.close();
					}
				}
			}
		});

		mMenuManager = new MenuDrawerListener(this, mTopDrawer);
		mLeftDrawer.addStateListener(mMenuManager);
		mTopDrawer.addStateListener(mMenuManager);
		mBottomDrawer.addStateListener(mMenuManager);
		mRightDrawer.addStateListener(mMenuManager);

		// bringToFront moves each drawer to the top of the z-order, so the right drawer, raised
		// last, is drawn above the others.
		mLeftDrawer.bringToFront();
		mTopDrawer.bringToFront();
		mBottomDrawer.bringToFront();
		mRightDrawer.bringToFront();

		if (mOverlay != null) {
			mOverlay.invalidate();
			mOverlay.setVisibility(View.GONE);
			mOverlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds the credit rows once per programme, and only when credits are known to be non-empty and
	 * the container and programme are set. Writers, directors and actors each get a 24 dp label
	 * row followed by their names joined with newlines, so ["A","B"] becomes "A\nB". Empty groups
	 * add nothing.
	 */
	public void fillCredits() {
		if (!emptyCredits && mCredits != null && mProgramme != null) {
			if (filledCredits)
				return;
			removeProgress();
			filledCredits = true;
			emptyCredits = false;
			mCredits.removeAllViews();
			if (mProgramme.writers != null && mProgramme.writers.size() > 0) {
				TextView writer = new TextView(getBaseContext());
				writer.setText(L10N.getTarget("video/lbl_writer", "Scenarist"));
				writer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				writer.setGravity(Gravity.CENTER_VERTICAL);
				TextView writerName = new TextView(getBaseContext());
				writerName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				int count = 0;
				String writerss = "";
				for (String w : mProgramme.writers) {
					if (count == 0)
						writerss += w;
					else
						writerss += "\n" + w;
					count++;
				}
				writerName.setText(writerss);
				writerName.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				mCredits.addView(
						writer,
						new
						ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								UnitConverter.withContext(this).dp2px(24f).intValue())
						);
				mCredits.addView(writerName);
			}
			if (mProgramme.directors != null && mProgramme.directors.size() > 0) {
				TextView director = new TextView(getBaseContext());
				director.setText(L10N.getTarget("video/lbl_director", "Redatelj"));
				director.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				director.setGravity(Gravity.CENTER_VERTICAL);
				TextView directorName = new TextView(getBaseContext());
				directorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				String directorss = "";
				int count = 0;
				for (String d : mProgramme.directors) {
					if (count == 0)
						directorss += d;
					else
						directorss += "\n" + d;
					count++;

				}
				directorName.setText(directorss);
				directorName.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				mCredits.addView(
						director,
						new
						ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								UnitConverter.withContext(this).dp2px(24f).intValue())
						);
				mCredits.addView(directorName);
			}
			if (mProgramme.actors != null && mProgramme.actors.size() > 0) {
				TextView actor = new TextView(getBaseContext());
				actor.setText(L10N.getTarget("video/lbl_actors", "Glumci"));
				actor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				actor.setGravity(Gravity.CENTER_VERTICAL);
				TextView actorName = new TextView(getBaseContext());
				actorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				String actorss = "";
				int count = 0;
				for (String a : mProgramme.actors) {
					if (count == 0)
						actorss += a;
					else
						actorss += "\n" + a;
					count++;

				}
				actorName.setText(actorss);
				actorName.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				mCredits.addView(
						actor,
						new
						ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								UnitConverter.withContext(this).dp2px(24f).intValue())
						);
				mCredits.addView(actorName);
			}
		}
	}

	public void removeProgress() {
		if (progress == null)
			return;
		progress.setVisibility(View.GONE);
	}

	public void showProgress() {
		if (progress == null)
			return;
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the programme list for the current channel and recomputes currentProgrammeItem at
	 * the shifted playback moment given by timeInPast.
	 */
	public void initProgrammesItem() {
		initProgrammesListForChannel(getChannelId());
		// the programme at the playback moment, which EPGCleaner checks against the parental rating
		Channel channel = EPGData.channelMap.get(getChannelId());
		if (channel != null)
			currentProgrammeItem = Utilities.getFirstProgrammeItem(channel, timeInPast);
	}

	public void initQuickLook() {
		initQuickLook(getChannelId());
	}

	/**
	 * Fills the bottom shelf with the programme at the playback moment: its logo, title, times,
	 * progress, description, genres and credits. The shelf is unlocked first and hard-locked again
	 * when no programme is found.
	 */
	private void initQuickLook(long channelId) {
		Shelf mcProgrammesListing = (Shelf) findViewById(R.id.programmes_listing);
		// CurrentProgramme
		ImageView mcCurrentProgrammeLogo = (ImageView) mcProgrammesListing
				.findViewById(R.id.pl_current_programme_logo);
		TextField mcCurrentProgrammeTitle = (TextField) mcProgrammesListing
				.findViewById(R.id.pl_current_programme_title);
		TextField mcCurrentProgrammeDuration = (TextField) mcProgrammesListing
				.findViewById(R.id.pl_current_programme_duration);
		TextField mcCurrentProgrammeStart = (TextField) mcProgrammesListing
				.findViewById(R.id.pl_current_programme_start);
		TextField mcCurrentProgrammeEnd = (TextField) mcProgrammesListing
				.findViewById(R.id.pl_current_programme_end);
		final ProgressIndicator mcCurrentProgrammeProgress = (ProgressIndicator) mcProgrammesListing
				.findViewById(R.id.pl_current_programme_progress);

		// CurrentProgrammeDetails
		ImageView mCurrentProgrammeDetailsImage = (ImageView) mcProgrammesListing
				.findViewById(R.id.programme_image);
		TextField mCurrentProgrammeDetailsDescription = (TextField) mcProgrammesListing
				.findViewById(R.id.programme_description);
		// CurrentProgrammeDetailsType
		ImageView mCurrentProgrammeDetailsTypeIcon = (ImageView) mcProgrammesListing
				.findViewById(R.id.programme_type_icon);
		TextView mCurrentProgrammeDetailsTypeLabel = (TextView) mcProgrammesListing
				.findViewById(R.id.programme_type_label);
		// For credits
		LinearLayout creditsLayout = (LinearLayout) mcProgrammesListing.findViewById(R.id.credits_layout);
		View progressBar = mcProgrammesListing.findViewById(R.id.progressBar);
		findViewById(R.id.credits_scroll).setOnTouchListener(scrollListener);

		mcProgrammesListing.hardUnlock();

		UrlImageViewHelper.setUrlDrawable(mcCurrentProgrammeLogo, getChannelLogo());


		if (EPGData.channelMap == null)
			return;
		Channel channel = EPGData.channelMap.get(channelId);
		if(more != null) {
			if(channel.isCatchupEnabled()) {
				more.setVisibility(View.VISIBLE);
			} else {
				more.setVisibility(View.GONE);
			}
		}

		// pick the programme running at the (possibly shifted) playback moment
		ProgrammeItem programme;
		// Live playback uses today's first programme. With a delay, the moment is now minus
		// timeInPast; with timeInPast 600 that is ten minutes ago, and catchupData is used when it
		// covers that moment.
		if (timeInPast == 0) {
			programme = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
		} else {
			long thisMoment = System.currentTimeMillis() / 1000 - timeInPast;
			if (catchupData != null && catchupData.start <= thisMoment && catchupData.stop >= thisMoment) {
				programme = catchupData;
			} else {
				programme = Utilities.getFirstProgrammeItem(channel, timeInPast);
			}
		}

		currentProgrammeItem = programme;
		if (programme == null) {
			// no Items in this list
			mcCurrentProgrammeTitle.setText(channel.name);
			mcCurrentProgrammeDuration.setText("");
			mcCurrentProgrammeStart.setText("--:--");
			if (mcCurrentProgrammeEnd != null)
				mcCurrentProgrammeEnd.setText("--:--");
			mcProgrammesListing.hardLock();
			mcCurrentProgrammeProgress.setPercent(0.0f);
			mcCurrentProgrammeProgress.disable();
			if (startOver != null)
				startOver.setVisibility(View.INVISIBLE);
			return;
		} else {
			if (startOver != null)
				startOver.setVisibility(View.VISIBLE);
		}
		if(channel.isCatchupEnabled()) {
			mcCurrentProgrammeProgress.enable();
			final ProgrammeItem ppx = programme;
			// The bar's progress is a percentage of the programme's length. For a 3600-second
			// programme, 50% means start plus 1800. A target at or after now snaps the bar to the
			// live position and, in catch-up, returns to live; an earlier target plays catch-up
			// with timeInPast = now minus target. nowSec holds milliseconds, hence the divisions
			// by 1000.
			mcCurrentProgrammeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					long nowSec = System.currentTimeMillis();
					long delta = (ppx.stop - ppx.start);
					long offsetSec = (long) (ppx.start + delta * seekBar.getProgress() / 100.0);

					if(offsetSec >= nowSec/1000) {
						mcCurrentProgrammeProgress.setPercent((nowSec/1000 - ppx.start)/(float)delta*100);
						if (catchupData != null)
							startStreamByChannelId(getChannelId());
					} else {
						catchupData = ppx;
						timeInPast = nowSec/1000 - offsetSec;
						startStreamByChannelId(getChannelId(), timeInPast);
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Drawer.restartTimer();
				}
			});
		} else {
			mcCurrentProgrammeProgress.disable();
			mcCurrentProgrammeProgress.setOnSeekBarChangeListener(null);
		}

		UrlImageViewHelper.setUrlDrawable(mCurrentProgrammeDetailsImage, programme.getImageUri());

		mcCurrentProgrammeTitle.setText(programme.title);

		if(App.getCurrentType() == App.Type.HRT) {
			// HRT uses start and stop time
			mcCurrentProgrammeStart.setText(Utilities.getLocalTime(programme.start, "HH:mm")
					+" - "+ Utilities.getLocalTime(programme.stop, "HH:mm")
					);
		} else {
			// others only start time
			mcCurrentProgrammeStart.setText(Utilities.getLocalTime(programme.start, "HH:mm"));
		}
		if (mcCurrentProgrammeEnd != null)
			mcCurrentProgrammeEnd.setText(Utilities.getLocalTime(programme.stop, "HH:mm"));

		// The progress bar is left unchanged while playback is paused.
		if(!videoIsPaused)
			mcCurrentProgrammeProgress.setPercent(programme.getProgressWithOffset(timeInPast));

		// The length is shown in whole minutes: 5400 seconds shows as 90'.
		mcCurrentProgrammeDuration.setText((int) ((programme.stop - programme.start) / 60) + "'");

		mCurrentProgrammeDetailsDescription.setText(programme.description);

		UrlImageViewHelper.setUrlDrawable(mCurrentProgrammeDetailsTypeIcon, programme.getCategoryIconUrl());

		// Genres are loaded in the background when the programme has none yet; otherwise their
		// names are shown at once.
		if (programme.emptyGenres == true) {
			new LoadGenres().execute(programme, mCurrentProgrammeDetailsTypeLabel, null, mCurrentProgrammeDetailsTypeIcon);
		} else {
			mCurrentProgrammeDetailsTypeLabel.setText(FiltersHelper.getGenreNamesString(programme.genres));
		}


		// The credit fields are reset for the new programme. Missing credits are loaded by
		// LoadCredits with the progress bar showing; known credits are filled straight away.
		mCredits = creditsLayout;
		mProgramme = programme;
		progress = progressBar;
		emptyCredits = true;
		filledCredits = false;
		if (programme.emptyCredits == true) {
			showProgress();
			new LoadCredits().execute(programme, null, this);
		} else {
			emptyCredits = false;
			fillCredits();
		}
	}

	/**
	 * Releases the player, detaches all drawer listeners, drops pending posts of the close
	 * runnable, and resets the static catch-up state so the next instance starts live.
	 */
	@Override
	public void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mBottomDrawerComposition.clearData();
		mBottomDrawerComposition = null;

		mBottomDrawer.removeAllStateListeners();
		mBottomDrawer = null;

		mLeftDrawer.removeAllStateListeners();
		mLeftDrawer = null;

		mRightDrawer.removeAllStateListeners();
		mRightDrawer = null;

		mTopDrawer.removeAllStateListeners();
		mTopDrawer = null;

		mActiveDrawer = null;
		mCredits = null;
		mMenuManager = null;
		mProgramme = null;
		progress = null;
		if (handler != null)
			handler.removeCallbacks(runnable);

		resetCatchupData();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		if (useHierarchyViewer) {
			ViewServer.get(MainActivity.this).setFocusedWindow(MainActivity.this);
		}
	}

	@Override
	protected void onStop() {
		// Clearing created makes onStart rebuild everything. The player is released here, so
		// playback never continues while the activity is stopped.
		created = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		super.onStop();

		mLeftDrawer.close();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Handle touches here when no popup is shown and no drawer is open
		boolean handleHere = Utilities.getContentView(this).getChildCount() == 1
				&& mActiveDrawer == null;

		// While handled here, touches go only to this activity's onTouchEvent and do not reach
		// child views through normal dispatch.
		return handleHere ? onTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}

	/**
	 * Because mpAdapter.isPlaying() always returns true, the video is reopened whenever the player
	 * is not playing.
	 */
	void reOpenVideo() {
		if(mpAdapter.isPlaying() && mMediaPlayer.isPlaying())
			return;
		openVideo();
	}

	/**
	 * Resumes a stalled player unless the user paused it, so a manual pause survives calls to
	 * restartVideo.
	 */
	public void restartVideo() {
		if (mpAdapter != null && mMediaPlayer != null
				&& (!mpAdapter.isPlaying() || !mMediaPlayer.isPlaying())) {
			if (videoIsPaused) {
				return;
			}
			mMediaPlayer.start();
		}
	}

	// Halts playback without marking it as paused by the user, so restartVideo() can resume it
	public void pausePlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
	}

	/**
	 * A new player gets a completion listener: live streams reopen on completion, while catch-up
	 * playback stops and shows the play icon. An existing player is stopped if playing and reset
	 * for reuse. Preparation is asynchronous and ends in onPrepared and doPreparation. The idle
	 * timer restarts even when setup throws, so a failure still shows the error popup after 25
	 * seconds.
	 */
	void openVideo() {
		stopped = false;
		isPlayerReady = false;
		if (mMediaPlayer == null) {
			mMediaPlayer = new DroidMediaPlayer();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (!MainActivity.this.isCatchup())
						openVideo();
					else if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						if (pause != null) {
							pause.setImageResource(R.drawable.channel_play);
							videoIsPaused = true;
						}
					}
				}
			});
		}
		else {
			if (mpAdapter.isPlaying() && mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.reset();
		}

		mVideoErrorOverlay.setVisibility(View.GONE);

		try {
			mpAdapter = new DroidPlayerAdapter();

			((DroidMediaPlayer) mMediaPlayer).setOnPreparedListener(mpAdapter);
			((DroidMediaPlayer) mMediaPlayer).setOnInfoListener(mpAdapter);
			((DroidMediaPlayer) mMediaPlayer).setOnErrorListener(mpAdapter);
			((DroidMediaPlayer) mMediaPlayer).setOnVideoSizeChangedListener(mpAdapter);

			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setDataSource(sStreamUrl);
			mMediaPlayer.prepareAsync();
			sIdleTimer.restart();
		} catch (Exception e) {
			e.printStackTrace();
			sIdleTimer.restart();
		}
	}

	private void errorOccured() {
		errorOccured(0);
	}

	/**
	 * Shows at most one error popup at a time. A non-zero code is logged in hex (255 gives "0xff")
	 * with its description when known. "Try again" shows the overlay and reopens the video;
	 * "cancel" stops the player and sets stopped so a late prepare does not start it.
	 */
	private void errorOccured(int errorCode) {
		sIdleTimer.stop();
		if (errorShown)
			return;

		if (errorCode != 0) {
			ErrorDescription desc = PlaybackError.getDescription(errorCode);
			String codeStr = "0x" + Integer.toHexString(errorCode);
			Log.e(TAG, "code: " + codeStr + " [" + (desc != null ? desc.description : "Unknown error") + "]");
		}

		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			if (pause != null) {
				pause.setImageResource(R.drawable.channel_play);
				videoIsPaused = true;
			}
		}

		showYesNo(L10N.getTarget("messages/lbl_error"),
				L10N.getTarget("messages/lbl_player_error_content", "Došlo je do greške prilikom reprodukcije video sadržaja!"),
				L10N.getTarget("messages/lbl_try_again"), L10N.getTarget("messages/lbl_cancel"),
				new PopupCallback() {

					@Override
					public void onSuccess() {
						showOverlay(getChannelLogo());
						reOpenVideo();
						errorShown = false;
					}

					@Override
					public void onFailure() {
						mMediaPlayer.stop();
						stopped = true;
						errorShown = false;
					}
				});
		errorShown = true;
	}
	/**
	 * Receives the player's prepare, error, info and size callbacks and passes them back to the
	 * activity. It also rate-limits the lag warning.
	 */
	public class DroidPlayerAdapter implements
	MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

		/**
		 * Epoch second of the last lag warning, or a moment in the future. setLastWarningTime(10)
		 * at second t gives t+10, so with the 4-second interval, lag warnings stay silent until
		 * t+14.
		 */
		private long lastWarningTime = 0;
		private int warningInterval = 4; // seconds

		public void setLastWarningTime(int afterTime) {
			lastWarningTime = System.currentTimeMillis() / 1000 + afterTime;
		}

		public boolean isPlaying() {
			return true;
		}

		public void escape() {
			MainActivity.this.performActionBack();
		}

		// MEDIA PLAYER related method implementations

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "ERROR");
			// The error popup opens only when both values are non-zero, and extra is the code it
			// logs.
			if (what != 0 && extra != 0) {
				errorOccured(extra);
			}

			/* If we return false the onCompletion() handler will be
			 * called, so the error dialog can be displayed only
				once */
			return true;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "PREPEARED");
			MainActivity.this.doPreparation();
		}

		/**
		 * Buffering start shows the overlay. Buffering end hides it, stops the idle timer and
		 * silences lag warnings for a while. A lag warning pauses playback and asks whether to go
		 * on, unless an error popup is open, another view covers the content, or the last warning
		 * was less than 4 seconds ago.
		 */
		@Override
		public boolean onInfo(final MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "INFO");
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				MainActivity.this.showOverlay(getChannelLogo());
				return true;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				hideOverlay();
				sIdleTimer.stop();
				setLastWarningTime(10);
				return true;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				return true;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				if (errorShown) {
					return true;
				}
				if(Utilities.getContentView(
						MainActivity.this.getActivity()).getChildCount()
						> 1) {
					return true;
				}
				long currentTime = System.currentTimeMillis() / 1000;

				if (currentTime - lastWarningTime < warningInterval) {
					return true;
				}

				mp.pause();
				MainActivity.this.showYesNo(
						L10N.getTarget("messages/lbl_warning"),
						L10N.getTarget("messages/lbl_playback_jam_content", "Reprodukcija televizijskog sadržaja je otežana. Nastaviti izvođenje?"),
						L10N.getTarget("messages/lbl_ok"),
						L10N.getTarget("messages/lbl_cancel"),
						new PopupCallback() {

							@Override
							public void onSuccess() {
								errorShown = false;
								lastWarningTime = System.currentTimeMillis() / 1000;
								mp.start();
							}

							@Override
							public void onFailure() {
								errorShown = false;
								stopped = true;
								lastWarningTime = System.currentTimeMillis() / 1000;
								mp.stop();
								escape();
							}
						});
				errorShown = true;
				return true;
			}
			return false;
		}

		/**
		 * The size is always stored so a later resetVideoSize can use it, but no resizing is done
		 * while enlarged.
		 */
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.d(TAG, "VIDEOSIZECHANGED");
			Width = width;
			Height = height;
			if (isFullscreen)
				return;
			resizeVideoSize();
		}
	} // End of PlayerAdapter class implementation

	/**
	 * Starts the prepared stream unless playback was cancelled or an error popup is open. It then
	 * sets the pause icon, hides the overlay, stops the idle timer and silences lag warnings for
	 * 10 seconds. The bottom drawer opens to show channel info, after the left drawer closes if it
	 * is open; that one-time listener removes itself.
	 */
	private void doPreparation() {
		if (stopped)
			return;

		if (errorShown)
			return;

		mMediaPlayer.start();
		isPlayerReady = true;
		if (pause != null) {
			pause.setImageResource(R.drawable.channel_pause);
			videoIsPaused = false;
		}
		hideOverlay();
		sIdleTimer.stop();
		if (mpAdapter != null) {
			mpAdapter.setLastWarningTime(10);
		}

		if (mLeftDrawer.getState().equals(Drawer.State.CLOSED)) {
			showChannelInfo();
		} else {
			mLeftDrawer.addStateListener(new Drawer.StateListener() {

				@Override
				public void onClosed(Drawer drawer) {
					MainActivity.this.showChannelInfo();
					mLeftDrawer.removeStateListener(this);
				}
			});
			mLeftDrawer.close();
		}
	}

	private void showChannelInfo() {
		mBottomDrawerComposition.openDrawer();
	}

	/**
	 * Crops the video to fill the screen by making the surface larger than the screen, with
	 * negative margins. On a 1280x800 screen with a 16:9 channel, the height stays 800, the width
	 * becomes 1422, and 71 pixels are cut on each side. A 4:3 channel on 1280x720 becomes
	 * 1280x960, with 120 pixels cut top and bottom.
	 */
	private void enlargeVideoSize() {

		if (mChannelAspectRatio == 0.0f)
			return;

		KeyValueStorage storage = App.getStorage();
		if (storage.readBoolean("forceFullscreen", false))
			return;

		Log.i(TAG, "Enlarging video size for aspect ratio " + mChannelAspectRatio);
		isFullscreen = true;

		ViewGroup.MarginLayoutParams lp = null;
		final int curWidth = mSurfaceView.getWidth();
		final int curHeight = mSurfaceView.getHeight();
		final int screenWidth = this.screenWidth;
		final int screenHeight = this.screenHeight;

		float targetWidth, targetHeight;
		int targetMesWidth, targetMesHeight;

		// If the video is narrower than the screen, crop top and bottom
		if (mChannelAspectRatio < (float) screenWidth / screenHeight) {
			targetMesWidth = screenWidth;
			targetMesHeight = (int) (screenWidth / mChannelAspectRatio);

			targetWidth = 0;
			targetHeight = (targetMesHeight - screenHeight);

		} else if (mChannelAspectRatio > (float) screenWidth / screenHeight) {
			targetMesHeight = screenHeight;
			targetMesWidth = (int) (screenHeight * mChannelAspectRatio);

			targetWidth = (targetMesWidth - screenWidth);
			targetHeight = 0;
		} else { // Screen and video have the same aspect ratio
			return;
		}

		if (surfaceParamas == null) {
			surfaceParamas = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
		}
		lp = surfaceParamas;
		if (lp == null) {
			return;
		}

		// The margins are copied before they are changed so the earlier layout is kept in
		// origVideoMargins.
		origVideoMargins = new ViewGroup.MarginLayoutParams(surfaceParamas);

		lp.setMargins((int) -(targetWidth / 2), (int) -(targetHeight / 2), (int) -(targetWidth / 2),
				(int) -(targetHeight / 2));
		mSurfaceHolder.setFixedSize(targetMesWidth, targetMesHeight);
	}

	/**
	 * Leaves full-screen mode and fits the video inside the screen again. Like enlarging, it does
	 * nothing without an aspect ratio or when full screen is forced.
	 */
	private void resetVideoSize() {

		if (mChannelAspectRatio == 0)
			return;

		KeyValueStorage storage = App.getStorage();
		if (storage.readBoolean("forceFullscreen", false))
			return;

		Log.i(TAG, "Resetting video size...");
		isFullscreen = false;

		resizeVideoSize();
	}

	/**
	 * Fits the video inside the screen with bars and centres it with margins. For a 1280x800
	 * screen, a 576-pixel-high video and a 16:9 ratio: Width becomes 1024, the width scale is 1.25
	 * and the height scale 1.39, so the size is 1280x720, with 40-pixel margins top and bottom.
	 * Without a ratio, or when full screen is forced, Width takes the screen's ratio so the video
	 * fills the screen.
	 */
	private void resizeVideoSize() {
		int screenWidth = screenInfo.getWidth();
		int screenHeight = screenInfo.getHeight();
		Log.d(TAG, "VideoSizeChanged:" + screenWidth + ":" + screenHeight);

		if (Width == 0 || Height == 0) {
			return;
		}

		Log.d(TAG, "Video size changed: w=" + Width + " h=" + Height);
		Log.d(TAG, "Surface view size: w=" + mSurfaceView.getWidth() + " h="+ mSurfaceView.getHeight());

		if (mChannelAspectRatio != 0
				&& (!App.getStorage().readBoolean("forceFullscreen", false))) {

			Width = (int) (Height * mChannelAspectRatio);

		} else {
			Width = (Height * screenWidth) / screenHeight;
		}

		float widthAspect = (float) screenWidth / Width;
		float heightAspect = (float) screenHeight / Height;
		int newWidth = 0, newHeight = 0;

		if (widthAspect < heightAspect) {
			newHeight = Math.round(Height * widthAspect);
			newWidth = screenWidth;
		} else {
			newWidth = Math.round(Width * heightAspect);
			newHeight = screenHeight;
		}

		final int newWidthFin = newWidth;
		final int newHeightFin = newHeight;
		Log.d(TAG, "Target video size: w=" + newWidthFin + " h=" + newHeightFin);
		final int lpWidth = -((newWidthFin - screenWidth) / 2);
		final int lpHeight = -((newHeightFin - screenHeight) / 2);
		((ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams()).setMargins(lpWidth, lpHeight, lpWidth, lpHeight);
		mSurfaceView.getHolder().setFixedSize(newWidthFin, newHeightFin);
	}

	/**
	 * Marks playback as stopped so a pending prepare will not start, then triggers the menu's home
	 * button when the layout has one.
	 */
	public void finishSoft() {
		stopped = true;
		if (findViewById(R.id.menu_home_btn) != null)
			findViewById(R.id.menu_home_btn).performClick();
	}

	/**
	 * One-shot queue for switching drawers: after any drawer closes, the stored next drawer is
	 * opened and the queue cleared. With nothing queued, a close does nothing.
	 */
	class DrawerManager extends Drawer.StateListener {
		private Drawer nextDrawer;

		private DrawerManager setNextDrawer(Drawer drawer) {
			nextDrawer = drawer;
			return this;
		}

		private void closeActive() {
			if (mActiveDrawer != null)
				mActiveDrawer.close();
		}

		@Override
		public void onClosed(Drawer drawer) {
			if (nextDrawer == null)
				return;

			nextDrawer.open();
			nextDrawer = null;
		}
	}

	/**
	 * Gives the PlayerActivity interface and the player adapter access to this activity.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
}
