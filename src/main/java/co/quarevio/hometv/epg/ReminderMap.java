/*
 * Builds an ordered map of reminders keyed by programme id, filling each reminder's channel logo
 * and programme from EPGData.channelMap when its channel is loaded there.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.List;

public class ReminderMap extends LinkedHashMap< Long, Reminder >
{ 
	public ReminderMap( List<Reminder> reminders )
	{
		for ( Reminder r : reminders )
		{
			if ( EPGData.channelMap != null && r.channelId != null && EPGData.channelMap.get( r.channelId ) != null )
			{
				Channel c = EPGData.channelMap.get( r.channelId );
				r.channelLogoUrl = c.logoUrl;
				r.programme = c.getProgrammeByID( String.valueOf(r.programmeId) );
			}
			
			// A repeated programme id replaces the earlier reminder but keeps its first position.
			this.put( r.programmeId, r );
		}
	}
	
	public Reminder[] toArray()
	{
		return Utilities.linkedHashMap2Array( this, Reminder.class );
	}
	
}
