/*
 * Counts down a fixed number of notifySync calls and calls every registered observer once the
 * count reaches zero. The count then stays at zero and ignores further calls until recycle
 * restores the initial count. State is guarded by the instance lock, but observers run outside it.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;
import java.util.List;

public class Synchronizer {

	private final int mInitialCount;
	private int mCount;
	private final List<SynchronizationObserver> mObservers = new ArrayList<>();

	public Synchronizer(int count) {
		mInitialCount = count;
		mCount = count;
	}

	public Synchronizer(int count, SynchronizationObserver observer) {
		this(count);
		addObserver(observer);
	}

	public synchronized void addObserver(SynchronizationObserver observer) {
		// Null is dropped, so the two-argument constructor accepts a null observer.
		if (observer != null) {
			mObservers.add(observer);
		}
	}

	public synchronized void removeAllObservers() {
		mObservers.clear();
	}

	/**
	 * Resets the countdown to its initial count.
	 */
	public synchronized void recycle() {
		mCount = mInitialCount;
	}

	public void notifySync() {
		List<SynchronizationObserver> observers;
		synchronized (this) {
			// A count already at zero returns here, including one built with 0 or less, so
			// observers fire only on the step from 1 to 0. With a count of 2, the second call
			// fires them.
			if (mCount <= 0) {
				return;
			}
			if (--mCount > 0) {
				return;
			}
			// The list is copied under the lock and run after the lock is released, so an observer
			// can add observers or call recycle while the copy is being iterated.
			observers = new ArrayList<>(mObservers);
		}
		for (SynchronizationObserver observer : observers) {
			observer.onSynced(this);
		}
	}
}
