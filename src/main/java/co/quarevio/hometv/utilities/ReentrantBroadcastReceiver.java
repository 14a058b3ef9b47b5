/*
 * A broadcast receiver whose work runs on one shared background daemon thread. onReceive calls
 * goAsync and queues onReceiveAsync, and the pending result is finished when that returns or
 * throws. Broadcasts for all subclasses run one at a time, in the order they arrive.
 */
package co.quarevio.hometv.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// broadcasts are handled off the main thread, one at a time, so a new one can arrive during the last
public abstract class ReentrantBroadcastReceiver extends BroadcastReceiver {

	/**
	 * One static executor for every subclass, so their work never overlaps; the daemon thread does
	 * not keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ReentrantBroadcastReceiver");
			thread.setDaemon(true);
			return thread;
		}
	});

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// goAsync keeps the broadcast open after onReceive returns, until finish is called.
		final PendingResult result = goAsync();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Finishing in finally releases the broadcast even when onReceiveAsync throws.
				try {
					onReceiveAsync(context, intent);
				} finally {
					if (result != null) {
						result.finish();
					}
				}
			}
		});
	}

	/**
	 * Runs on the background thread; a broadcast that arrives meanwhile waits behind it.
	 */
	public abstract void onReceiveAsync(Context context, Intent intent);
}
