/*
 * Holds one HTTP outcome: status, headers and body on success, or an error and body on failure,
 * stamped in seconds since the epoch at construction. A non-null error marks it invalid.
 */
package co.quarevio.hometv.cache;

import java.util.Arrays;

import org.apache.http.Header;

public class ResponseData implements Cloneable {

    public int statusCode;
    public Header[] headers;
    public String content;
    public Throwable error;
    public long timestamp = System.currentTimeMillis() / 1000L;

    public boolean isValid() { return error == null; }

    ResponseData(int statusCode, Header[] headers, String content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    ResponseData(Throwable error, String content) {
        this.error = error;
        this.content = content;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        ResponseData r = (ResponseData) super.clone();
        r.statusCode = this.statusCode;
        // Gives the clone its own header array; the Header objects inside it are shared.
        r.headers    = Arrays.copyOf(this.headers, this.headers.length);
        // The error is wrapped as the cause of a new Throwable rather than shared.
        r.error      = this.error == null ? null : new Throwable(this.error);
        r.content    = this.content;
        r.timestamp  = this.timestamp;
        return r;
    }

    public ResponseData deepClone() {
        try {
            return (ResponseData) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
