// Stands in for loopj android-async-http's RequestParams as this app's fork of it has it: request
// parameters whose getParamsList() is public. This app only reads them back as name/value pairs
// (RestClient makes URL path segments of them); AsyncHttpClient would read them through
// getParamString() and getEntity().
package com.loopj.android.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public RequestParams(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Supplied arguments must be even");
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> param : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return list;
    }

    protected String getParamString() {
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
        return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
