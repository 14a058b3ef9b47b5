/*
 * Holds static registries of filters and genres shared across the app and uses them to decide
 * which EPG programmes are shown. addFilter registers a filter and marks it active if storage has
 * no saved state for it, and the bulk setters, setupFilters and getActiveFilters read or write
 * that stored state through Filter. filterOutProgrammes walks one day of every channel, combining
 * parental state, the category filter and the shared searchTerm to set each programme's show and
 * hide flags and each channel's per-day show flag. Genre names for display come from mGenres,
 * filled through addGenre.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FiltersHelper {
    private static Map<Integer, Filter> allFilters = new ConcurrentHashMap<Integer, Filter>(); // filled by the EPG loaders while the profile sets it up
    private static HashMap<Integer,Genre> mGenres = new HashMap<Integer, Genre>();
    /**
     * Lower-cased in place by filterOutProgrammes; an empty string disables title matching.
     */
    public static String searchTerm = "";

    /**
     * Returns the icon of the first id, in argument order, whose capitalised form equals a filter
     * name; null when none match or no ids are given.
     */
    public static String getFilterIcon(String... rawIds)
    {
    	if ( rawIds == null )
    	{
    		return null;
    	}
    	
    	Collection<Filter> list = allFilters.values();
    	
    	for ( String id : rawIds )
    	{
    		String filterName = Utilities.capitilizeFirstLetter( id );
    		
    		for ( Filter filter : list )
    		{
    			if ( filter.getName().equals( filterName ) )
    			{
    				return filter.getFullIconURL();
    			}
    		}
    	}
    	
		return null;
    	
    }

    public static void addGenre( int id, String name ) {
    	mGenres.put( id, new Genre(id, name) );
    }
    
	public static String getGenreNamesString(List<Integer> list)
	{
		// A null or empty list yields an empty string; otherwise the list is spread into the
		// varargs overload.
		if(list == null || list.size() == 0)
			return "";
		return getGenreNamesString(Utilities.spreadList(list, Integer.class));
	}
	
    public static String getGenreNamesString( Integer... genreIDs )
    {
    	String ret = "";
    	if ( mGenres == null )
    	{
    		return ret;
    	}
    	
    	for ( int genreID : genreIDs )
    	{
    		// The element at position 0, and any later one equal to it, is written without a
    		// separator and skipped when 0 or unknown; others get a ", " prefix. With 3 mapped to
    		// drama and 5 to news, [3, 5] gives "Drama, News".
    		if ( genreID == genreIDs[0] )
    		{
    			if ( genreID != 0 && mGenres.get(genreID) != null )
    			{
    				ret += Utilities.capitilizeFirstLetter( mGenres.get(genreID).getName() );
    			}
    		}
    		else if ( mGenres.get(genreID) != null )
    		{
    			ret += ", " + Utilities.capitilizeFirstLetter( mGenres.get(genreID).getName() ) ;
    		}
    	}
    	
    	return ret;
    }
    
    public static void addFilter( int id, String name, String iconUrl ) {
    	Filter f = new Filter( id, Utilities.capitilizeFirstLetter(name), iconUrl );
    	// A filter never stored before starts active, so new categories are visible by default; a
    	// saved inactive state is kept.
    	if ( f.isActiveInt() == Filter.STATE_NOT_SAVED )
    	{
    		f.setActive();
    	}
    	
        allFilters.put( id, f );
    }
    
    // Programmes without genres are always shown
    public static boolean shouldWeDisplayThisProgramme( ProgrammeItem item ) {

    	if ( item.genres.size() == 0 )
    	{
    		return true;
    	}
	    // Shown if any genre has an active filter; genres without a registered filter count as
	    // active via isFilterActiveById.
	    for ( Integer i : item.genres ) {
	        if ( isFilterActiveById(i) ) {
	            return true;
	        }
	    }
	    return false;
    }
    
    /**
     * Joins the names of the known filter ids in list order; ids with no registered filter add no
     * name.
     */
    public static String getFilterNamesString( ArrayList<Integer> filters )
    {
    	String ret = "";
    	
	    for ( int i=0; i<filters.size(); i++ ) {
	    	
	    	Filter f = FiltersHelper.getFilterById( filters.get(i) );
	    	
	    	if ( f != null )
	    	{
		    	if ( i != 0 ) {
		            ret += ", ";
		        }
		    	ret += f.getName();
	    	}
	    }
	    return ret;
    }
    
    /**
     * Returns true if at least one programme of the given day passes on any channel; also writes
     * p.show, p.hide and c.show as side effects.
     */
    public static boolean filterOutProgrammes( ChannelMap map, Day day )
    {
        boolean programmesDidShow = false;
    	searchTerm = searchTerm.toLowerCase();
        try {
	    	for ( Channel c : map.values() )
	    	{
	    		for ( Map.Entry<Day, SafeList<ProgrammeItem>> entry : c.programmesMap.entrySet() )
	    		{
	    			// Only the requested day's list is processed; other days keep their previous
	    			// flags.
	    			if ( entry.getKey() != day )
	    			{
	    				continue;
	    			}

                    boolean shouldWeShowAnyProgrammes = false;
	    	        for ( ProgrammeItem p : entry.getValue() )
	    	        {
	    	            p.show = true;
                        p.hide = false;

                        // Parentally hidden programmes are dropped before any other test.
                        if(p.getParentState() == ParentState.HIDDEN)
                        {
                            p.show = false;
                            continue;
                        }

	    	            // Locked programmes are marked hide but can still be shown and count as
	    	            // shown.
	    	            if ( p.getParentState() == ParentState.LOCKED ) {
                            p.hide = true;
                        }

                        boolean addIt = true;
	    	            
    	            	if ( p.categoryID == -1 ) {
                            p.show = true;
                        }
                        else if ( FiltersHelper.isFilterActiveById( p.categoryID ) == false )
                        {
                            p.show = false;
                            continue;
                        }

	    	            addIt = true;
	    	            
	    	            if (p.show) {
	    	            	// A non-empty term keeps only titles containing it, case-insensitive.
	    	            	if ( FiltersHelper.searchTerm != null && !"".equals( FiltersHelper.searchTerm ) )
	    	            	{
		    	            	if ( p.title.toLowerCase().contains( FiltersHelper.searchTerm.toLowerCase() ) == false )
		    	            	{
		    	            		addIt = false;
		    	            	}
	    	            	}
	    	            }
                        else addIt = false;

	    	            if(addIt)
                        {
                            shouldWeShowAnyProgrammes = true;
                            programmesDidShow = true;
                        }

                        p.show = addIt;
	    	        }
	    	        // The channel flag for this day is true only if one of its programmes passed.
	    	        c.show.put(entry.getKey(), shouldWeShowAnyProgrammes);
	    		}
	    	}
        }
        catch ( Exception e ) {}
        return programmesDidShow;
    }

    public static boolean isFilterActiveById( Integer filterId ) {
    	// Ids with no registered filter are treated as active, so their programmes are not hidden.
    	if ( allFilters.get(filterId) == null )
    	{
    		return true;
    	}
        return allFilters.get( filterId ).isActive() ? true : false;
    }
    
    public static Filter getFilterById( int id )
    {
    	return allFilters.get( id );
    }

    public static Genre getGenreById( int id )
    {
        return mGenres.get( id );
    }
    
    public static boolean isAllActive()
    {
    	for ( Filter f : allFilters.values() )
    	{
    		if ( f.isActive() == false )
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    	
    public static void setAllActive()
    {
    	for ( Filter f : allFilters.values() )
    	{
    		f.setActive();
    	}
    }
    
    public static void setAllInActive()
    {
    	for ( Filter f : allFilters.values() )
    	{
    		f.setInactive();
    	}
    }
    
    public static ArrayList<FiltersMenu.Option> getFiltersMenuOptions()
    {
    	ArrayList<FiltersMenu.Option> ret = new ArrayList<FiltersMenu.Option>();
    	
    	for( Filter f : allFilters.values() )
		{
			ret.add( new FiltersMenu.Option( f.getName(), f.getFullIconURL(), f.isActive(), f.getId() ) );
		}

    	// Orders options by ascending genreID, since the concurrent map's values come in no fixed
    	// order.
    	Collections.sort(ret, new Comparator<FiltersMenu.Option>() {
			@Override
			public int compare(FiltersMenu.Option lhs, FiltersMenu.Option rhs) {
				if(lhs.genreID == rhs.genreID)
					return 0;
				if(lhs.genreID > rhs.genreID)
					return 1;
				return -1;
			}
		});
    	return ret;
    }
    
	public static class Genre
	{ 
	private int id;
	private String name;

	public Genre( int id, String name )
	{
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Builds a thumbnail URL from the image service base, the genre id and the requested height.
	 */
	public String getIcon( int size )
	{
		return SpectarRestClient.getImageProcessingUrl() + "genre_id/" + id + "/tasks/thumbnail_h/height/" + size;
	}
	
		
	public String getName()
	{
		return this.name;
	}
		
}

    public static String getActiveFilters()
    {
    	String ret = "";
    	
    	// Builds a comma-separated list of active ids in map order, e.g. active ids 2 and 7 give
    	// "2,7"; no active filters give an empty string. setupFilters accepts the same format.
    	for ( Map.Entry<Integer, Filter> e : allFilters.entrySet() )
    	{
    		if ( e.getValue().isActive() )
    		{
    			ret += e.getValue().getId() + ",";
    		}
    	}
    	
    	if ( ret.endsWith(",") )
    	{
    		ret = ret.substring( 0, ret.length() - 1 );
    	}
    	
    	return ret;
    }

    public static void setupFilters( String activeFilterString )
    {
    	// Every filter is switched off first, so a null or empty string leaves all inactive.
    	for ( Filter f : allFilters.values() )
    	{
    		f.setInactive();
    	}
    	
    	if ( activeFilterString == null || "".equals(activeFilterString) )
    	{
    		return;
    	}
    	
    	String[] aryFilters = activeFilterString.split(",");
    	
    	for ( String s : aryFilters )
    	{
    		// Ids not registered are ignored; a non-numeric entry makes parseInt throw
    		// NumberFormatException out of this method.
    		if ( allFilters.get(Integer.parseInt(s)) != null )
    		{
    			allFilters.get(Integer.parseInt(s)).setActive();
    		}
    	}
    }
}
