/*
 * Reads a Hrvatska root element and collects its Grad children, which are listed inline without a
 * wrapper, into towns as TownWeather records.
 */
package co.quarevio.hometv.rest.xml.weather;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Hrvatska", strict = false)
public class Croatia {

	@ElementList(inline=true, type=TownWeather.class, required=false)
	public List<TownWeather> towns;

	
	public class Date 
	{ 
	}
}
