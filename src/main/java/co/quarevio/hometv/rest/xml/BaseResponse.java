/*
 * Maps a response root with optional error and message text; each stays null when its element is
 * absent.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="response", strict=false)
public class BaseResponse {

    @Element(name = "error", required = false)
    public String error;

    @Element(name = "message", required = false)
    public String message;

}
