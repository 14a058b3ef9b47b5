/*
 * Holds one static SQLiteDatabase reference that callers set once and read later; getDB returns
 * null until setDB runs.
 */
package co.quarevio.hometv.davor;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    private static SQLiteDatabase mDB;

    public static SQLiteDatabase getDB() {
        if (mDB == null) {
            return null;
        }
        return mDB;
    }

    public static void setDB(SQLiteDatabase mDB) {
        DatabaseHelper.mDB = mDB;
    }
}
