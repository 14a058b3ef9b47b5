/*
 * Base class for AsyncTask subclasses, adding static helpers that read typed values from a
 * database Cursor and turn timestamp text into seconds since the epoch.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DatabaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = DatabaseAsyncTask.class.getSimpleName();

    /**
     * Only String, Integer and Long are handled; any other type yields null. The key "id" always
     * reads column 0 without a lookup. On IllegalStateException it logs, then returns "" for
     * "icon" or "icon_url" and null for any other column.
     */
    public static <T> T getValue(Cursor cursor, Class<T> type, String key) {
        int index = key.equals("id") ? 0 : cursor.getColumnIndex(key);
        try {
            if (type == String.class) {
                return (T) cursor.getString(index);
            } else if (type == Integer.class) {
                return (T) Integer.valueOf(cursor.getInt(index));
            } else if (type == Long.class) {
                return (T) Long.valueOf(cursor.getLong(index));
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error while trying to read <" + type.getSimpleName() + "> from column: " + key + " with index: " + index);
            if ("icon".equals(key) || "icon_url".equals(key)) {
                return (T) "";
            }
        }
        return null;
    }

    /**
     * Same type handling as the key-based version, but any IllegalStateException is swallowed and
     * gives null.
     */
    public static <T> T getValue(Cursor cursor, Class<T> type, int index) {
        try {
            if (type == String.class) {
                return (T) cursor.getString(index);
            } else if (type == Integer.class) {
                return (T) Integer.valueOf(cursor.getInt(index));
            } else if (type == Long.class) {
                return (T) Long.valueOf(cursor.getLong(index));
            }
        } catch (IllegalStateException e) {}
        return null;
    }

    /**
     * Parses with SimpleDateFormat's default time zone and returns -1 on bad text. Milliseconds
     * are divided by 1000 with truncation, e.g. 65999 ms gives 65.
     */
    public static long getUTCTime(final String timestampString) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = dateFormat.parse(timestampString);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing SQLite timestamp: " + e.toString());
            return -1;
        }
        return (date.getTime() / 1000);
    }

}
