/*
 * Collects reminder elements placed directly under a response root and returns that list, possibly
 * unset, through the Response interface.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class ReminderList implements Response<Reminder> {

    @ElementList(required = false, inline=true)
    public List<Reminder> reminders;

    @Override
    public List<Reminder> getData() {
        return reminders;
    }
}
