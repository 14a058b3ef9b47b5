package co.quarevio.hometv.utilities;

import android.util.Log;
import android.view.View;

import co.quarevio.hometv.L10N;

import java.lang.reflect.Method;

public class ViewInfo {

	private static final String TAG = "ViewInfo";

	private final View mView;
	private final String mSource;
	private final String mResname;
	private final Method mSetter;

	public ViewInfo(View view, String source, String resname, Method setter) {
		mView = view;
		mSource = source;
		mResname = resname;
		mSetter = setter;
	}

	/**
	 * Sets the translation of resname (the source text when there is none) through the setter.
	 *
	 * @return whether the text was set
	 */
	public boolean localizeView() {
		if (mView == null || mSetter == null || mResname == null) {
			return false;
		}
		try {
			mSetter.invoke(mView, L10N.getTarget(mResname, mSource));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Cannot localize " + mResname + ": " + e);
			return false;
		}
	}
}
