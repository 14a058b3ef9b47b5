/*
 * Writes debug log lines tagged with the simple name of the calling class.
 */
package co.quarevio.hometv.utilities;

import android.util.Log;

public final class L {

	private L() {
	}

	public static void d(String message) {
		// Index 1 is the method that called d, because index 0 is d itself.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.d(className.substring(className.lastIndexOf('.') + 1), message);
	}
}
