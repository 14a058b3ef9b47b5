/*
 * Mutable holder for one reference. The volatile field makes a set on one thread visible to later
 * gets on other threads.
 */
package co.quarevio.hometv.utilities;

public class Value<T> {

	private volatile T mValue;

	public Value() {
	}

	public Value(T value) {
		mValue = value;
	}

	public T get() {
		return mValue;
	}

	public void set(T value) {
		mValue = value;
	}

	public boolean isNull() {
		return mValue == null;
	}
}
