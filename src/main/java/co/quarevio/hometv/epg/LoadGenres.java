/*
 * Fetches a programme's genre ids from the local EPG database off the UI thread and shows their
 * names in a TextView, hiding it and its optional title label when no name results. doInBackground
 * reads the positional params and loads only while the programme's emptyGenres flag is set;
 * onPostExecute turns the ids into names through FiltersHelper. loadGenres can also be called
 * directly and guards itself with the same flag.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;

public class LoadGenres extends AsyncTask<Object, Void, Object> {
    ProgrammeItem mItem;
    TextView mGenres;
    TextView mGenresTitle;
    ImageView mGenreIcon;

    @Override
    protected Object doInBackground(Object... params) {
        mItem = (ProgrammeItem) params[0];
        mGenres = (TextView) params[1];
        // Params: programme, genre text view, then either a title view with exactly three params
        // or, with four, an image view at index 3; with four the title view is not taken.
        if ( params.length == 3 )
        {
        	mGenresTitle = (TextView) params[2];
        }
        
        if ( params.length == 4 )
        {
        	mGenreIcon = (ImageView) params[3];
        }
        
        //If no info about programme, do nothing
        if (mItem == null) return null;

        //Already loaded genres
        if (!mItem.emptyGenres) return null;

        loadGenres(mItem);
        return null;
    }

    @Override
    protected void onPostExecute(Object info) {
        if (isCancelled()) return;

        if (mGenres != null && mItem != null) {
            if (App.getCurrentActivity() instanceof MainActivity || App.getCurrentActivity() instanceof EPGActivity)
                App.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// Names depend on genres registered through FiltersHelper.addGenre; ids
                    	// not registered there add no name.
                    	mGenres.setText( FiltersHelper.getGenreNamesString( mItem.genres ) );
                    	
                    	// An empty result hides both the list and its title, so no empty label is
                    	// left.
                    	if ( mGenres.getText() == null || "".equals(mGenres.getText() ) )
                    	{
                    		mGenres.setVisibility( View.GONE );
                    		if ( mGenresTitle != null )
                    		{
                    			mGenresTitle.setVisibility( View.GONE );
                    		}
                    	}
                    	else
                    	{
                    		mGenres.setVisibility( View.VISIBLE );
	                    	if ( mGenresTitle != null )
	                		{
	                			mGenresTitle.setVisibility( View.VISIBLE );
	                		}
                    	}
                    	
                        mGenres.requestLayout();
                        mGenres.invalidate();
                    }
                });
        }
    }

    public static void loadGenres(ProgrammeItem item) {
        if (item.emptyGenres) {
            
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The left join keeps the programme row even when it has no genres.
            queryBuilder.setTables( "epg_program LEFT JOIN epg_program_has_genre ON (epg_program.id = epg_program_has_genre.epg_program_id) " );
            String[] fields = {
                                "epg_program_has_genre.genre_id"
                              };
            String[] filters = {
                                   String.valueOf(item.dbId)
                               };
            try {
                Cursor c = queryBuilder.query( EPGDatabaseHelper.getHelper().getReadableDatabase(), fields,
                                               "epg_program.id = ?", filters, null, null, null );

                if ( c != null ) {
                    while ( c.moveToNext() ) {
                        // Genre id 0 is skipped, so it never reaches item.genres.
                        if ( getValue( c, Integer.class, "genre_id" ).intValue() == 0 ) continue;

                        item.genres.add( getValue(c, Integer.class, "genre_id") );
                    }
                    // Cleared only after the whole cursor is read, so an exception leaves the flag
                    // set and a later call queries again.
                    item.emptyGenres = false;
                    c.close();
                }
            }
            catch ( Exception e )
            {
                Log.e( "error", "Error collecting genres for given programme!", e );
            }
        }
    }

    //Reads a value of the given type from the named column
    protected static <T> T getValue( Cursor c, Class<T> clz, String name ) {
        // Other names resolve through getColumnIndex; classes besides String, Integer and Long
        // yield null.
        int index = -1;

        //The "id" column is always read from the first position
        if ( name.equals( "id" ) ) index = 0;
        else index = c.getColumnIndex( name );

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
