/*
 * Bitrate entry read from XML; every element is optional, and unknown elements are ignored because
 * strict is false.
 */
package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "bitrate", strict = false)
public class Bitrate {

	@Element(name = "id", required = false)
	long id;

	@Element(name = "name", required = false)
	String name;

	@Element(name = "value", required = false)
	long value;
}
