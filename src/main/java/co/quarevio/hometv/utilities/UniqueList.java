/*
 * An ArrayList whose two add methods skip any element already present, using a linear equals-based
 * contains.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

public class UniqueList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(T element) {
		if (contains(element)) {
			return false;
		}
		return super.add(element);
	}

	@Override
	public void add(int index, T element) {
		// A duplicate is dropped silently, since this overload returns nothing.
		if (!contains(element)) {
			super.add(index, element);
		}
	}
}
