/*
 * Maps a response root whose one required element is a text message.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class MessageResponse {
    @Element
    public String message;
}
