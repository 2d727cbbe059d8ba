/*
 * Abstract contract for one HTTP request. Subclasses supply the headers, base URL, path, method,
 * body type and body map, and receive either the raw reply string or a ShieldException through
 * onSuccess or onFail.
 */
package com.calveria.android.nettask;

import com.calveria.android.ShieldException;

import java.util.HashMap;
import java.util.Map;

abstract class NetTask {

    protected abstract HashMap<String, String> getRequestHeaders();
    protected abstract String getBaseUrl();
    protected abstract String getUrl();
    protected abstract Method getMethod();
    protected abstract RequestType getRequestType();
    protected abstract Map<String, Object> getRequestObject();
    protected abstract void onSuccess(String response);
    protected abstract void onFail(ShieldException exception);
    public abstract void setBaseUrl(String baseUrl);
    protected abstract String getSiteId();
    public abstract void setVersion(String version);
    protected abstract String getVersion();

    enum Method {
        GET,
        POST,
        PUT
    }

    /**
     * Each constant stores its matching MIME type in value, e.g. JSON holds "application/json".
     */
    enum RequestType {
        JSON("application/json"),
        FORM_URL_ENCODED("application/x-www-form-urlencoded"),
        TEXT("text/plain");

        final String value;

        RequestType(String value) {
            this.value = value;
        }
    }
}
