package com.calveria.android.network;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends what a {@link com.calveria.android.common.ShieldModule} reports for an activity to the module's URL.
 */
public final class ModuleRequest extends ReportBase {
    private final String siteId;
    private final String secretKey;
    private String baseUrl;
    private String moduleUrl;
    private String apiVersion;
    /**
     * Empty by default, so headers and body can be built before the setters run. The setters keep
     * the given map itself.
     */
    private Map<String, String> moduleInfo = new HashMap<>();
    private Map<String, Object> moduleStatus = new HashMap<>();

    public ModuleRequest(String siteId, String secretKey) {
        this.siteId = siteId;
        this.secretKey = secretKey;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setModuleUrl(String moduleUrl) {
        this.moduleUrl = moduleUrl;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setModuleInfo(Map<String, String> moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public void setModuleStatus(Map<String, Object> moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    /**
     * Always POST, even when the status map is empty.
     */
    @Override
    public Format getMethod() {
        return Format.POST;
    }

    /**
     * The module URL is the path that follows the base URL.
     */
    @Override
    public String getPath() {
        return moduleUrl;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = createHeaders(siteId, secretKey);
        // Module info goes in after the signed headers, so a module key of the same name replaces
        // one of them.
        headers.putAll(moduleInfo);
        return headers;
    }

    @Override
    public String getUrl() {
        return baseUrl;
    }

    @Override
    public Map<String, Object> getParams() {
        return moduleStatus;
    }

    @Override
    public RequestResult getResponseFormat() {
        return RequestResult.TEXT;
    }

    @Override
    public String getVersion() {
        return apiVersion;
    }

    @Override
    public void onError(ShieldException e) {
        Logger.getDefault().trace(e);
    }
}
