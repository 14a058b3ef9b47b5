/*
 * Thin wrapper over SharedPreferences: each read returns the default when the key is absent, and
 * each store or remove applies its own edit.
 */
package co.quarevio.hometv.utilities;

import android.content.SharedPreferences;

public class KeyValueStorage {

	private final SharedPreferences mPrefs;

	public KeyValueStorage(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public SharedPreferences getPrefs() {
		return mPrefs;
	}

	public String readString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public boolean readBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public int readInteger(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public long readLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void storeString(String key, String value) {
		// apply changes memory at once and writes to disk in the background, so a read right after
		// sees the new value.
		mPrefs.edit().putString(key, value).apply();
	}

	public void storeBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public void storeInteger(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public void storeLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).apply();
	}
}
