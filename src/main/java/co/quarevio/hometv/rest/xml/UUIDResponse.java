/*
 * Reads the required uuid element of a response document and ignores any other elements.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public final class UUIDResponse {
	@Element(name = "uuid")
	public String UUID;
}
