package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.ExpandableFrame;

class FrameManager implements ExpandableFrame.ExpansionListener  {
	private ExpandableFrame mFixedFrame;
	private ExpandableFrame mActiveFrame;
	private ExpandableFrame mNextFrame;

	private Observer mObserver;

	FrameManager(ExpandableFrame container) {mFixedFrame = container;}
	public static FrameManager withFixed(ExpandableFrame keyboardFrame) {return new FrameManager(keyboardFrame);}

	public void setObserver(Observer observer) {mObserver = observer;}

	public void toggleFrame(ExpandableFrame frame) {
		if (mActiveFrame == null || frame == mActiveFrame) {
			frame.toggle();
			return;
		}

		if (mFixedFrame == mActiveFrame) return;

		mNextFrame = frame;
		mActiveFrame.shrink();
	}

	public boolean shrinkFixedFrame() {
		if (mFixedFrame != mActiveFrame) return false;
		mActiveFrame.shrink();
		return true;
	}

	@Override
	public void onShrinked(ExpandableFrame frame) {
		mActiveFrame = null;
		if (frame == mFixedFrame && mObserver != null)
			mObserver.onFixedFrameClosed(frame);

		if (mNextFrame == null) return;
		mNextFrame.expand();
		mNextFrame = null;
	}

	@Override
	public void onExpand(ExpandableFrame frame) {
		mActiveFrame = frame;
		if (mActiveFrame == mFixedFrame && mObserver != null)
			mObserver.onFixedFrameOpen(mActiveFrame);
	}

	public interface Observer { void onFixedFrameClosed(ExpandableFrame frame); void onFixedFrameOpen(ExpandableFrame frame); }
}
