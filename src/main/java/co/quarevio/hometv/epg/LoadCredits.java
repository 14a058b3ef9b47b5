/*
 * Fetches a programme's actors, directors and writers from the local EPG database off the UI
 * thread, then refreshes a Credits widget and, optionally, the main activity's credits.
 * doInBackground takes the programme, the widget and an optional MainActivity and loads only when
 * the programme's emptyCredits flag is set; onPostExecute pushes the result to the UI. loadCredits
 * can also be called directly and guards itself with the same flag.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.base.Credits;

public class LoadCredits extends AsyncTask<Object, Void, Object> {
    ProgrammeItem mItem;
    Credits mCredits;
    MainActivity activity;

    @Override
    protected Object doInBackground(Object... params) {
        // Params are positional: programme, Credits widget, then an optional MainActivity; a third
        // param of another type throws ClassCastException.
        mItem = (ProgrammeItem) params[0];
        mCredits = (Credits) params[1];

        if(params.length == 3) activity = (MainActivity) params[2];

        //If no info about programme, do nothing
        if (mItem == null) return null;

        //Already loaded credits
        if (!mItem.emptyCredits) return null;

        loadCredits(mItem);
        return null;
    }

    @Override
    protected void onPostExecute(Object info) {
        if (isCancelled()) return;

        // Runs even when the programme was null or already loaded, clearing the shared
        // MainActivity flag and letting it redraw.
        if(activity != null)
        {
            MainActivity.emptyCredits = false;
            activity.fillCredits();
        }

        if (mCredits != null && mItem != null) {
            // The widget is only refreshed while a MainActivity or EPGActivity is in front.
            if (App.getCurrentActivity() instanceof MainActivity || App.getCurrentActivity() instanceof EPGActivity)
                App.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCredits.populate(mItem);
                        mCredits.requestLayout();
                        mCredits.invalidate();
                    }
                });
        }
    }

    public static void loadCredits(ProgrammeItem item) {
        if (item.emptyCredits) {
            // The flag is cleared before querying, so a failed query is not retried on a later
            // call.
            item.emptyCredits = false;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The left joins keep the programme row even with no credits; such a row has a null
            // type and adds no name.
            queryBuilder.setTables( "epg_program LEFT JOIN (epg_program_has_credit LEFT JOIN credit ON (epg_program_has_credit.credit_id = credit.id)" +
                                    ") ON (epg_program.id = epg_program_id)" );
            String[] fields = {
                                "epg_program.id, first_name, last_name, type"
                              };
            String[] filters = {
                                   String.valueOf(item.dbId)
                               };
            try {
                Cursor c = queryBuilder.query( EPGDatabaseHelper.getHelper().getReadableDatabase(), fields,
                                               "epg_program.id = ?",   filters, null, null, "last_name" );

                if ( c != null ) {
                    while ( c.moveToNext() ) {
                        // Each row is sorted into a list by its type, other types are ignored, and
                        // rows arrive ordered by last name.
                        String type = getValue( c, String.class, "type" );

                        if ( "actor".equals( type ) ) item.actors.add( getValue(c, String.class, "first_name") + " " + getValue(c, String.class, "last_name") );
                        else if ( "director".equals( type ) ) item.directors.add( getValue(c, String.class, "first_name") + " " + getValue(c, String.class, "last_name") );
                        else if ( "writer".equals( type ) ) item.writers.add( getValue(c, String.class, "first_name") + " " + getValue(c, String.class, "last_name") );
                    }
                    c.close();
                }
            }
            catch ( Exception e )
            {
                Log.e( "error", "Error collecting credits for given programme!", e );
            }
        }
    }

    //Reads a value of the given type from the named column
    protected static <T> T getValue( Cursor c, Class<T> clz, String name ) {
        int index = -1;

        //The "id" column is always read from the first position
        if ( name.equals( "id" ) ) index = 0;
        else index = c.getColumnIndex( name );

        // Only String, Integer and Long are handled; any other class yields null.
        if ( clz == String.class ) {
            return ( T ) c.getString( index );
        } else if ( clz == Integer.class ) {
            return ( T ) Integer.valueOf( c.getInt( index ) );
        } else if ( clz == Long.class ) {
            return (T) Long.valueOf( c.getLong(index) );
        }
        return null;
    }
}
