/*
 * Binds an error's status attribute and optional message. Status is also taken through the
 * annotated constructor parameter, so Simple XML can build the object from that attribute.
 * getMessage returns an empty string instead of null, while getStatus may return null.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class Error {

    @Element(name = "message", required = false)
    public String message;

    @Attribute(name = "status", required = false)
    public String status;

    Error(@Attribute(name = "status", required = false) String _status) {
        status = _status;
    }

    public String getMessage() {
        return (message != null) ? message : "";
    }

    protected void setMessage(String _message) { message = _message; }

    public String getStatus() {
        return status;
    }

    protected void setStatus(String _status) { status = _status; }

}
