/*
 * Reads the error element of a response and exposes its message and numeric status, creating the
 * error object on the first setter call so either setter can run first.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class ErrorResponse {

    @Element(required = false, name = "error")
    private Error error;

    public String getMessage() {
        if (error == null) return "";
        return error.getMessage();
    }

    public void setErrorMessage(String errorMessage) {
        if (error == null) {
            error = new Error("");
        }
        error.setMessage(errorMessage);
    }

    /**
     * Returns 0 when no error element exists and -1 when the status text does not parse as an
     * integer, e.g. "404" gives 404 but "abc" gives -1.
     */
    public int getStatus() {
        if (error == null) return  0;
        int errorCode = -1;
        try {
            errorCode = Integer.parseInt(error.getStatus());
        } catch (Exception e) {
            // keep -1 when the status is not a number
        }
        return errorCode;
    }

    public void setErrorStatus(String errorStatus) {
        if (error == null) {
            error = new Error(errorStatus);
        } else {
            error.setStatus(errorStatus);
        }
    }
}
