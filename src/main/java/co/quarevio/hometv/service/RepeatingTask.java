package co.quarevio.hometv.service;

import android.os.Handler;

/**
 * RepeatingTask is a simple generic Runnable that, when run, posts itself again
 * to its handler after the repeat rate in milliseconds. Subclasses override run()
 * and call super.run() to keep repeating.
 */

public abstract class RepeatingTask implements Runnable {

	private Handler mHandler;
	private long mRepeatRate;

	/**
	 * mRepeatRate is in milliseconds and is reused for every repeat.
	 */
	public RepeatingTask(Handler mHandler, long mRepeatRate) {
		this.mHandler = mHandler;
		this.mRepeatRate = mRepeatRate;
	}

	@Override
	public void run() {
		// This keeps repeating until removeCallbacks is called with this instance on the same
		// handler.
		mHandler.postDelayed(this, mRepeatRate);
	}

}
