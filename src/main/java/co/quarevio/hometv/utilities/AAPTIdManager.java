/*
 * Hands out view ids from 1 up to 0x00FFFFFF and then wraps back to 1; a compare-and-set loop
 * gives concurrent callers distinct ids without locking.
 */
package co.quarevio.hometv.utilities;

import java.util.concurrent.atomic.AtomicInteger;

// ids stay below 0x7F000000, where aapt's generated ids start
public final class AAPTIdManager {

	private static final AtomicInteger sNextId = new AtomicInteger(1);

	private AAPTIdManager() {
	}

	public static int generateViewId() {
		for (;;) {
			final int result = sNextId.get();
			int newValue = result + 1;
			// Example: after 0x00FFFFFF is handed out, the next id is 1.
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			// If another thread changed the counter in the meantime, the loop reads it again and
			// retries.
			if (sNextId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
