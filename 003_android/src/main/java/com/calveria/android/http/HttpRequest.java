package com.calveria.android.http;

import com.calveria.android.ShieldException;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract each concrete request fills in: method, URL, path, headers, params and content type.
 */
public abstract class HttpRequest {

    public enum HttpMethod {GET, POST, PUT}
    public enum ContentType {
        JSON("application/json"),
        FORM_URL_ENCODED("application/x-www-form-urlencoded"),
        TEXT("text/plain");

        /**
         * MIME string used when the request's content type is written out.
         */
        final String mimeType;

        ContentType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    abstract public HttpMethod getMethod();
    abstract public String getSiteId();
    abstract public String getApiVersion ();
    abstract public String getUrl();
    abstract public void setResponse(String responseString);
    abstract public HashMap<String, String> getHeaders();
    abstract public Map<String, Object> getParams();
    abstract public ContentType getContentType();
    abstract public String getPath();
    /**
     * Lets the sender attach a failure to the request itself.
     */
    abstract public void setError(ShieldException exception);
}
