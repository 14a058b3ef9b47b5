// Stands in for StreamResponseHandler, the class this app added to loopj android-async-http 1.4.4: it hands
// a response body of an allowed Content-Type to onSuccess as a stream, and fails any other response.
package com.loopj.android.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class StreamResponseHandler extends AsyncHttpResponseHandler {
    private final String[] mAllowedContentTypes;

    public StreamResponseHandler(String[] allowedContentTypes) {
        mAllowedContentTypes = allowedContentTypes;
    }

    // Runs on the request's thread while the connection is open: the stream is closed when it returns.
    public void onSuccess(int statusCode, long contentLength, InputStream stream) {
    }

    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        Header[] headers = response.getAllHeaders();
        Header type = response.getFirstHeader("Content-Type");
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(status.getStatusCode(), headers, null,
                    new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        } else if (type == null || !isAllowed(type.getValue().split(";")[0].trim())) {
            sendFailureMessage(status.getStatusCode(), headers, null,
                    new HttpResponseException(status.getStatusCode(), "Content-Type not allowed: " + type));
        } else {
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            try {
                onSuccess(status.getStatusCode(), entity.getContentLength(), stream);
            } finally {
                stream.close();
            }
        }
    }

    private boolean isAllowed(String contentType) {
        for (String allowed : mAllowedContentTypes) {
            if (allowed.equalsIgnoreCase(contentType)) {
                return true;
            }
        }
        return false;
    }
}
