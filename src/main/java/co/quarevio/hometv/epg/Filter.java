/*
 * Represents one programme category filter whose on/off state is not held in the object but in app
 * storage, under a key made from the filter id. setActive and setInactive write STATE_ACTIVE or
 * STATE_INACTIVE there, and isActiveInt reads it back, returning STATE_NOT_SAVED when nothing was
 * stored.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.L;

public class Filter {
	
	private int Id;
	private String Name;
	private String iconUrl;
	
	public static int STATE_ACTIVE = 1;
	public static int STATE_INACTIVE = 0;
	public static int STATE_NOT_SAVED = -1;
	
	Filter ( int id, String name, String iconURL ) {
		
		this.Id = id;
		this.Name = name;
		this.iconUrl = iconURL;
		
	}
	
	public void setActive() {
		L.d(this.getName() + " set to active");
		App.getStorage().storeInteger( "filter_integer_" + String.valueOf( this.getId() ), STATE_ACTIVE );
	}
	
	public void setInactive() {
		L.d(this.getName() + " set to inactive");
		App.getStorage().storeInteger( "filter_integer_" + String.valueOf( this.getId() ), STATE_INACTIVE );
	}
	
	public int isActiveInt()
	{
		return App.getStorage().readInteger( "filter_integer_" + String.valueOf( getId() ), STATE_NOT_SAVED );
	}
	
	public boolean isActive() {
		// True only for a stored 1; an unsaved -1 counts as inactive here.
		return isActiveInt() == STATE_ACTIVE ? true : false; 
	}
	
	public int getId() {
		return Id;
	}
	
	public String getName() {
		return Name;
	}
	
	public String getFullIconURL() {
		return iconUrl;
	}
	
	

}
