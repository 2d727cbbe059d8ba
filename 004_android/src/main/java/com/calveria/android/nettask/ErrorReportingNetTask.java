/*
 * Builds a JSON POST that reports an error to the /wfp/send-error.php path under a base URL
 * supplied by the caller. Callers set the base URL and version, then fill the body through
 * setRequestObject, which always adds the site and session ids. The overridden getters expose
 * these values as NetTask requires. Both completion callbacks only write a debug log line.
 */
package com.calveria.android.nettask;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.InternalLogger;

import java.util.HashMap;
import java.util.Map;

public class ErrorReportingNetTask extends NetTask{

    private String siteId;
    private String sessionId;
    private boolean isDedi;

    public ErrorReportingNetTask(String siteId, String sessionId, boolean isDedi){
        this.siteId = siteId;
        this.isDedi = isDedi;
        this.sessionId = sessionId;
    }
    /**
     * Request body, rebuilt from scratch on each setRequestObject call and returned as-is by
     * getRequestObject.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private static final String SEND_ERROR = "send-error.php";
    /**
     * Stays null until setBaseUrl is called; getBaseUrl returns it unchanged.
     */
    private String baseUrl;
    private String version;

    @Override
    protected HashMap<String, String> getRequestHeaders() {
        return null;
    }

    @Override
    protected String getBaseUrl() {
        return baseUrl;
    }

    @Override
    protected String getUrl() {
        // Yields "/wfp/send-error.php"; the constant is already lowercase, so toLowerCase changes
        // nothing.
        String url = String.format("/wfp/%s",SEND_ERROR).toLowerCase();
        return url;
    }

    @Override
    protected Method getMethod() {
        return Method.POST;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.JSON;
    }

    @Override
    protected Map<String, Object> getRequestObject() {
            return params;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    protected String getSiteId() {
        return siteId;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    protected String getVersion() {
        return version;
    }

    @Override
    protected void onSuccess(String response) {
        InternalLogger.getInstance().debug("error reported");
    }

    @Override
    protected void onFail(ShieldException exception) {
        InternalLogger.getInstance().debug("error reporting failed: " + exception.message);
    }

    public void setRequestObject(Map<String, Object> requestObject){
        // The ids go in before putAll, so a same-named key in requestObject wins, e.g. passing
        // session_id "x" sends "x" rather than the constructor value.
        params.clear();
        params.put("site_id", siteId);
        params.put("session_id", sessionId);
        params.putAll(requestObject);
    }
}
