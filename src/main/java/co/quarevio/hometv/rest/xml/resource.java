/*
 * Binds an element whose text is a value and whose attributes give a name, an optional refresh
 * interval, a session flag and an is_secure flag. Helper methods turn the interval and the session
 * flag into typed values.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class resource {


	public @Text String resourceValue;
	public @Attribute(name="name") String resourceName;
	public @Attribute(name="refresh_interval",required=false) String resourceRefreshInterval;
	public @Attribute(name="use_session",required=false) String resourceSessionRequired;
	public @Attribute(name="is_secure",required=false) String resourceAccessRequired;

	resource(	@Text String value,
						@Attribute(name="name") String name,
						@Attribute(name="refresh_interval",required=false) String refreshInterval,
						@Attribute(name="use_session",required=false) String sessionRequired							) {
		this.resourceValue = value;
		this.resourceName = name;
		this.resourceRefreshInterval = refreshInterval;
		this.resourceSessionRequired = sessionRequired;
	}
	
	public int getRefreshInterval() {
		// A missing interval gives 0 and 30 gives 30; non-numeric text throws
		// NumberFormatException.
		if (null==resourceRefreshInterval) return 0;
		return Integer.valueOf(resourceRefreshInterval);
	}
	
	public boolean isSessionRequired() {
		// Only the value 1 counts as true; an absent value or any other value gives false.
		return ((null!=resourceSessionRequired) && ("1".equals(resourceSessionRequired.toLowerCase())));
	}

}
