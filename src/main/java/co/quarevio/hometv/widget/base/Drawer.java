/*
 * Implements a panel that slides in from one side, with a state cycle CLOSED, OPENING, OPEN,
 * CLOSING held in mState. open and close go through requestOpen and requestClose. Each of these
 * ignores a request that matches the current direction, queues it behind a slide running the other
 * way, or starts a SlideMovement animation whose start and end callbacks update the state and
 * notify the StateListeners. A single static IdleTimer shared by every Drawer restarts when any
 * drawer starts opening and stops when any starts closing. After its first completed open, a
 * drawer asks a DrawerContainer parent to fit it.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SlideAnimation;
import co.quarevio.hometv.animation.SlideMovement;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;

public class Drawer extends RelativeLayout {
	public static interface onStateChange {
		void onOpened(Drawer drawer);
		void onOpen  (Drawer drawer);
		void onClosed(Drawer drawer);
		void onClose (Drawer drawer);
	}
	
	/**
	 * Empty implementations of every callback, so callers override only the events they need; the
	 * listener list holds this class, not the bare interface.
	 */
	public static class StateListener implements onStateChange {
		@Override public void onOpen  (Drawer drawer) {}
		@Override public void onOpened(Drawer drawer) {}
		@Override public void onClose (Drawer drawer) {}
		@Override public void onClosed(Drawer drawer) {}		
	}
	
	public enum State {
		OPEN, CLOSED, OPENING, CLOSING
	}
	
	private static enum Orientation {
		HORIZONTAL, VERTICAL
	}
	
	/**
	 * Replaced with the capitalised side name plus " drawer" when attributes are read, so log
	 * lines name the side.
	 */
	private String      TAG = "drawers";
	private int DEFAULT_DURATION = 500;
	
	private State                mState;
	private ArrayList<StateListener> mListeners;  
	/**
	 * Cleared after the first open that reaches a DrawerContainer parent, so the container is
	 * fitted only once per drawer instance.
	 */
	private boolean             resizeParent = true;
	private DrawerContainer mParentContainer;
	
	private SlideMovement.Side mSide;
	private SlideAnimation     mCurrentAnimation;
	private long               mDuration;
	private int                mSize;

	/**
	 * Static, so one countdown serves all drawers. The action reads sTimerCallback when it fires,
	 * so a callback set later still takes effect, and a null callback makes the firing a no-op.
	 */
	private static IdleTimer sIdleTimer = IdleTimer.notifyAfter(10000).setAction(new Runnable() {
		@Override
		public void run() {
			if( sTimerCallback == null ) return;
			sTimerCallback.onIdle();
		}
	});
	
	private static IdleCallback sTimerCallback;
	public static interface IdleCallback {
		void onIdle();
	}

	public static void setOnIdleCallback(IdleCallback callback) {
		sTimerCallback = callback;
	}
	
	public static void startTimer() {
		sIdleTimer.start();
	}

	public static void restartTimer() {
		sIdleTimer.restart();
	}
	
	public Drawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		getAttrs(attrs);
	}
	
	public Drawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		getAttrs(attrs);
	}

	/**
	 * The given side, duration and size are kept because getAttrs(null) returns before reading
	 * attributes; it still hides the view and sets the layer type.
	 */
	public Drawer(Context context, SlideMovement.Side side, long duration, int size) {
		super(context);
		init();
		
		this.mSide     = side;
		this.mDuration = duration;
		this.mSize     = size;
		getAttrs(null);
	}
	
	private void init() {
		mListeners = new ArrayList<StateListener>();
		mState     = State.CLOSED;
	}
	
	/**
	 * Every constructor calls this, so a drawer always starts GONE, which matches the CLOSED state
	 * set in init. The attribute defaults are the LEFT side, DEFAULT_DURATION and size 0.
	 */
	public void getAttrs(AttributeSet attrs) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		      setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		this.setVisibility(GONE);
		
		if( attrs == null ) return;
		
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Drawer);
        mSide        =  SlideMovement.Side.from(a.getInteger(R.styleable.Drawer_drawerSide, SlideMovement.Side.LEFT.toInt()));
        mDuration    = a.getInteger(R.styleable.Drawer_drawerSlideDuration, DEFAULT_DURATION);
        mSize        = a.getDimensionPixelSize(R.styleable.Drawer_drawerSize, 0);
        TAG          = Utilities.capitilizeFirstLetter(mSide.name()) + " drawer";
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// In the layout editor the method stops here, so it neither logs nor changes the layout
		// rules.
		if( isInEditMode() ) return;
		Log.i(TAG, "Drawer attached to window ["+this.toString()+"]");
		
		ViewParent parent = this.getParent();
		
		if( parent instanceof DrawerContainer )
			mParentContainer = (DrawerContainer)parent;
		
		// The cast needs the parent to supply RelativeLayout.LayoutParams. Only RIGHT and BOTTOM
		// add an alignment rule; LEFT and TOP keep RelativeLayout's default top-left placement.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		
		switch( mSide ) {
			case LEFT:
			case RIGHT:
				if( mSide == SlideMovement.Side.RIGHT )
					params.addRule( ALIGN_PARENT_RIGHT );
				
				// A size of 0, the attribute default, means wrap content along the slide axis; the
				// other axis fills the parent.
				params.width  = (mSize == 0) ? LayoutParams.WRAP_CONTENT : mSize;
				params.height = LayoutParams.MATCH_PARENT;
				break;
			case TOP:
			case BOTTOM:
				if( mSide == SlideMovement.Side.BOTTOM )
					params.addRule( ALIGN_PARENT_BOTTOM );
				
				params.height = (mSize == 0) ? LayoutParams.WRAP_CONTENT : mSize;
				params.width  = LayoutParams.MATCH_PARENT;
				break;
		}
		
		this.setLayoutParams( params );
		requestLayout();
	}

	private void handleOpening() {
		sIdleTimer.restart();
	}
	
	private void handleClosing() {
		sIdleTimer.stop();
	}
	
	/**
	 * Returns false when the drawer is already OPEN or OPENING. While CLOSING, it adds a listener
	 * to the running animation that calls open() when that animation ends, and returns true at
	 * once without changing state.
	 */
	private boolean requestOpen(long duration) {
		if( mState == State.OPEN || mState == State.OPENING )
			return false;
		
		if( mState == State.CLOSING ) {
			mCurrentAnimation.addAnimationListener(new SlideAnimation.SimpleAnimationListener() {
				@Override
				public void onEnd(View view, Animation animation) {
					open();
				}
			});
			
			return true;
		}
		
		// Non-positive durations, such as the -1 passed by open(), fall back to mDuration.
		if( duration <= 0 )
			duration = mDuration;
		
		final Drawer self = this;
		// The state is set before slide(), so a close that arrives before onStart already sees
		// OPENING and is queued.
		mState = State.OPENING;
		mCurrentAnimation = SlideMovement.create(this, mSide, duration).addAnimationListener(new SlideAnimation.SimpleAnimationListener() { 
			@Override public void onStart(View view, Animation animation) {
				mState = State.OPENING;
				Log.i(TAG, "Opening drawer...");
				
				handleOpening();
				
				if( mListeners != null ) {
					// Index loop with a null check; each listener gets onOpen with the animated
					// view cast back to Drawer.
					for(int i=0; i<mListeners.size(); i++) {
						StateListener listener = mListeners.get(i);
						if( listener == null ) continue;
						listener.onOpen((Drawer)view);
					}
				}
			}
			
			@Override public void onEnd(View view, Animation animation) {
				mState = State.OPEN;
				Log.i(TAG, "Drawer opened");
				
				// Runs at the end of the slide, so the container reads the drawer's size after it
				// has opened.
				if( resizeParent && mParentContainer != null ) {
					resizeParent = false;
					mParentContainer.fitDrawer(self);
				}
				if( mListeners != null ) {
					for(int i=0; i<mListeners.size(); i++) {
						StateListener listener = mListeners.get(i);
						if( listener == null ) continue;
						listener.onOpened((Drawer)view);
					}
				}
			}
		});
		mCurrentAnimation.slide();
		
		return true;
	}
	
	/**
	 * Mirrors requestOpen: it is ignored when CLOSED or CLOSING, queued behind a running open when
	 * OPENING, and otherwise starts the closing slide.
	 */
	private boolean requestClose(long duration) {
		if( mState == State.CLOSED || mState == State.CLOSING ) return false;
		
		if( mState == State.OPENING ){
			mCurrentAnimation.addAnimationListener(new SlideAnimation.SimpleAnimationListener() {
				@Override
				public void onEnd(View view, Animation animation) {
					close();
				}
			});
			return true;
		}
		
		if( duration <= 0 )
			duration = mDuration;
		
		mState = State.CLOSING;
		mCurrentAnimation = SlideMovement.create(this, mSide, duration).addAnimationListener(new SlideAnimation.SimpleAnimationListener() {
			@Override public void onStart(View view, Animation animation) {
				mState = State.CLOSING;
				Log.i(TAG, "Closing drawer...");
				
				if( mListeners != null ) {
					for(int i=0; i<mListeners.size(); i++) {
						StateListener listener = mListeners.get(i);
						if( listener == null ) continue;
						listener.onClose((Drawer)view);
					}
				}
				// The idle timer stops only after the listeners have been told the drawer is
				// closing.
				handleClosing();
			}
			
			@Override public void onEnd(View view, Animation animation) {
				mState = State.CLOSED;
				Log.i(TAG, "Drawer closed");
				
				if( mListeners != null ) {
					for(int i=0; i<mListeners.size(); i++) {
						StateListener listener = mListeners.get(i);
						if( listener == null ) continue;
						listener.onClosed((Drawer)view);
					}
				}
			}
		});

		mCurrentAnimation.slide();
		return true;
	}
	
	/**
	 * Adds a listener to the drawer state-change listeners list.
	 * CAUTION: This method doesn't check if the same listener was added before!
	 * @param listener Listener to add to the list and that will recieve events. 
	 * @return This Drawer widget instance.
	 */
	public Drawer addStateListener(StateListener listener) {
		mListeners.add( listener );
		return this;
	}
	
	/**
	 * Adds a listener if it isn't duplicate. It calls contains(listener) and 
	 * if listener isn't found it adds it to the list.
	 * @param listener
	 * @return This Drawer widget instance.
	 */
	public Drawer addStateListenerUnique(StateListener listener) {
		// contains uses equals, so a listener equal to one already in the list is not added again.
		if( mListeners.contains(listener) )
			return this;
		 
		mListeners.add( listener );
		return this;
	}
	
	public void removeStateListener(StateListener listener) {
		// Removes every equal entry; the i-- after remove makes sure the element shifted into slot
		// i is still checked.
		for(int i=0; i<mListeners.size(); i++) {
			StateListener _listener = mListeners.get(i);
			if( !_listener.equals(listener) ) continue;

			mListeners.remove(i);
			i--;
		}
	}

	public void removeAllStateListeners() {
		mListeners.clear();
	}
	
	public State getState() {
		return mState;
	}

	/**
	 * @return The side from which the drawer will slide.
	 */
	public SlideMovement.Side getSide() {
		return mSide;
	}
	
	/**
	 * @return The tag of this Drawer.
	 */
	public String getTagStr() {
		return TAG;
	}
	
	public boolean close() {
		return requestClose(-1);
	}
	
	public boolean close(long duration) {
		return requestClose(duration);
	}
	
	public boolean open() {
		return requestOpen(-1);
	}
	
	public boolean open(long duration) {
		return requestOpen(duration);		
	}
	
	/**
	 * Returning true consumes every touch on the drawer, so those touches do not reach the views
	 * behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
