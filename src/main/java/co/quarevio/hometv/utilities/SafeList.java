/*
 * An ArrayList whose safeGet returns null instead of throwing for an index out of range, e.g. -1
 * or size().
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

public class SafeList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public T safeGet(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		return get(index);
	}
}
