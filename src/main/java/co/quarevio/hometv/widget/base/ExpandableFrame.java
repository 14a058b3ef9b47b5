/*
 * Animates a FrameLayout open and shut along one axis by driving its own width or height with a
 * ValueAnimator between 0 and a target size. When attached, it checks its own starting size to
 * choose NORMAL or EXPANDED, and records the first child's size along that axis. The target is
 * that child size, or, when the child is MATCH_PARENT, the parent's current size read before each
 * animation. expand, shrink and toggle move through NORMAL, EXPANDING, EXPANDED and SHRINKING, and
 * each cancels an animation running the other way.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

public class ExpandableFrame extends FrameLayout {
	public enum Direction {
		HORIZONTAL(0), VERTICAL(1); 
		
		private int value;
		public int value() { return value; }
		/**
		 * Maps the expandDirection attribute value: 0 gives HORIZONTAL, 1 gives VERTICAL, and
		 * anything else gives null.
		 */
		public static Direction fromValue(int value) {
			switch( value ) {
			case 0:
				return HORIZONTAL;
			case 1:
				return VERTICAL;
			default:
				return null;
			}
		}
		
		Direction(int value) {
			this.value = value;
		}
	}
	
	private static final String TAG = "ExpandableFrame";
	/**
	 * Used when the expandAnimDuration attribute is absent and whenever a non-positive duration is
	 * passed.
	 */
	private static int DEFAULT_DURATION = 250;
	
	private Direction  mDirection;
	private View       mChild;
	private ValueAnimator mAnimator;
	/**
	 * Stays true while the child is MATCH_PARENT, so the target is read again from the parent
	 * before each animation; it is cleared once a fixed child size is found.
	 */
	private boolean                mCalculateFinalSize = true;
	private Expansion.State               mState   = Expansion.State.NORMAL;
	private ExpansionListener      mListener = null;
	private ExpandedListener       mExpandedListener = null;
	private int                mDuration=DEFAULT_DURATION;
	private int                mInitialSize=0;
	private int                mFinalSize=0;
	
	public static interface ExpansionListener {
		void onExpand (ExpandableFrame frame);
		void onShrinked(ExpandableFrame frame);
	}
	public static interface ExpandedListener {
		void onExpanded(ExpandableFrame frame);
	}
	
	public ExpandableFrame(Context context) {
		super(context);
	}
	
	public ExpandableFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ExpandableFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Only the two attribute constructors call this; the direction defaults to VERTICAL and the
	 * duration to DEFAULT_DURATION.
	 */
	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableFrame);
		
		mDirection    = Direction.fromValue(a.getInteger(R.styleable.ExpandableFrame_expandDirection, Direction.VERTICAL.value()));
		mDuration     = a.getInteger(R.styleable.ExpandableFrame_expandAnimDuration, DEFAULT_DURATION);
	}
	
	/**
	 * True for every state except NORMAL, including both animations while they run.
	 */
	public boolean isVisible() {
		return mState != Expansion.State.NORMAL;
	}
	
	public boolean isActive() {
		return mState == Expansion.State.EXPANDED || mState == Expansion.State.EXPANDING ;
	}

	public boolean isExpanded() {
		return mState == Expansion.State.EXPANDED;
	}
	
	/**
	 * A frame laid out with size 0 along its axis starts collapsed; any other size counts as
	 * expanded and is replaced with FILL_PARENT.
	 */
	private void setupStartSize() {
		ViewGroup.LayoutParams params = getLayoutParams();

		if( mDirection == Direction.VERTICAL ) {
			if( params.height == 0 )
				mState = Expansion.State.NORMAL;
			else {
				mState = Expansion.State.EXPANDED;
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
			}
		} else {
			if( params.width == 0 )
				mState = Expansion.State.NORMAL;
			else {
				mState = Expansion.State.EXPANDED;
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
			}
		}
	}
	
	private int setupTargetSize() {
		ViewGroup.LayoutParams params = mChild.getLayoutParams();
		
		// Any child size other than MATCH_PARENT is used as is from then on; a child height of 200
		// makes every expansion run from 0 to 200.
		if( mInitialSize != ViewGroup.LayoutParams.MATCH_PARENT ) {
			mCalculateFinalSize = false;
			return mInitialSize;
		}
		
		// For MATCH_PARENT, the child's params take the parent's current size; a parent 720 px
		// tall gives the child a height of 720 and a target of 720.
		View parent = (View)getParent();
		
		return mDirection == Direction.VERTICAL ? 
				(params.height = parent.getHeight()) : 
					(params.width = parent.getWidth());
	}
	
	private void setupInitialSize() {
		ViewGroup.LayoutParams params = mChild.getLayoutParams();

		mInitialSize = mDirection == Direction.VERTICAL ? params.height : params.width;
	}
	
	private void initLayout() {
		setupStartSize();
		setupInitialSize();
		requestLayout();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Only the first child drives the sizing; with no child, setup is skipped.
		mChild = getChildAt(0);
		if( mChild == null ) return;
		
		initLayout();
	}
	
	public void setExpansionListener(ExpansionListener listener) {
		mListener = listener;
		
	}	
	
	public void removeExpansionListener() {
		mListener = null;
	}
	
	public void setExpandedListener(ExpandedListener listener) {
		mExpandedListener = listener;
		
	}	
	
	public void removeExpandedListener() {
		mExpandedListener = null;
	}
	
	public void toggle() {
		switch( mState ) {
			case NORMAL:
			case SHRINKING:
				expand();
				break;
			case EXPANDED:
			case EXPANDING:
				shrink();
				break;
		}
	}
	
	public void shrink() {
		doShrinking(-1);
	}
	
	public void expand() {
		doExpanding(-1);
	}

	/**
	 * Shrinking during EXPANDING cancels that animation and starts the shrink from the full target
	 * size; a call while SHRINKING or NORMAL is ignored.
	 */
	private void doShrinking(final long duration) {
		long _duration = duration <= 0 ? mDuration : duration;
		
		switch( mState ) {
			case EXPANDING:
				cancelCurrentAnimation();
				break;
			case EXPANDED:
				break;
			case SHRINKING:
			case NORMAL:
				return;
		}

		mAnimator = getSizeAnimator(Expansion.Action.SHRINK, _duration);
		startAnimating(mAnimator, Expansion.State.SHRINKING);
	}
	
	private void doExpanding(final long duration) {
		long _duration = duration <= 0 ? mDuration : duration;
		
		switch( mState ) {
			case SHRINKING:
				cancelCurrentAnimation();
				break;
			case NORMAL:
				break;
			case EXPANDING:
			case EXPANDED:
				return;
		}
		mAnimator = getSizeAnimator(Expansion.Action.EXPAND, _duration);
		startAnimating(mAnimator, Expansion.State.EXPANDING);
	}
	
	private ValueAnimator getSizeAnimator(Expansion.Action action, long duration) {
		// Recalculated before each animation while the child follows the parent, so a resized
		// parent changes the target.
		if( mCalculateFinalSize ) {
			mFinalSize = setupTargetSize();
			mChild.requestLayout();
		}
		
		int init = 0, target = 0;
		
		// EXPAND runs from 0 to mFinalSize and SHRINK runs from mFinalSize to 0; with a target of
		// 300, an expansion sets sizes 0 to 300 and a shrink 300 to 0.
		if( action.equals(Expansion.Action.EXPAND) )
			target = mFinalSize;
		else
			init   = mFinalSize;
		
		ValueAnimator animator = ValueAnimator.ofInt(init, target);
		animator.setDuration(duration);
		
		final ExpandableFrame self = ExpandableFrame.this;
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int size = (Integer) animation.getAnimatedValue();
				// Each frame writes the size into the frame's own layout params, not the child's,
				// then requests a layout to apply it.
				if( mDirection == Direction.HORIZONTAL )
					self.getLayoutParams().width = size;
				else
					self.getLayoutParams().height = size;
				self.requestLayout();
			}
		});
		return animator;
	}

	public void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
		final ExpandableFrame self = ExpandableFrame.this;
		animator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The state changes when the animator actually starts, not when the request is
				// made.
				mState = nextState;
				if( mListener == null ) return;
				if( mState == Expansion.State.EXPANDING )
					mListener.onExpand(self);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The end of an expansion gives EXPANDED and any other end gives NORMAL.
				// mExpandedListener fires when an expansion ends; mListener.onShrinked fires only
				// when a shrink ends.
				if( mState == Expansion.State.EXPANDING ) {
					mState = Expansion.State.EXPANDED;
					if( mExpandedListener != null )						
						mExpandedListener.onExpanded(self);
				} else
					mState = Expansion.State.NORMAL;
				if( mListener == null ) return;
				if( mState == Expansion.State.NORMAL )
				    mListener.onShrinked(self);
			}
		});
		animator.start();
	}
	
	private void cancelCurrentAnimation() {
		// Listeners are removed before cancel because cancel also delivers onAnimationEnd, whose
		// handler would otherwise overwrite the state of the animation that replaces this one.
		mAnimator.removeAllListeners();
		mAnimator.cancel();
	}
}
