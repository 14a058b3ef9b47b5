package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.Toggler;

class ExpansionObserver implements ExpandableFrame.ExpansionListener {
	private ExpandableFrame.ExpansionListener mListener;
	private Toggler mToggler;

	ExpansionObserver(Toggler toggler, ExpandableFrame.ExpansionListener listener) {
		mListener = listener; mToggler = toggler;
	}

	public static ExpansionObserver wrap(Toggler toggler, ExpandableFrame.ExpansionListener listener) {
		return new ExpansionObserver(toggler, listener);
	}

	public void onShrinked(ExpandableFrame frame) {
		mToggler.setSelected(false);
		mListener.onShrinked(frame);
	}

	public void onExpand(ExpandableFrame frame) {
		mToggler.setSelected(true);
		mListener.onExpand(frame);
	}
}
