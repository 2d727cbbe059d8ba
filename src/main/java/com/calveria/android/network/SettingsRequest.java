package com.calveria.android.network;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.ConfigData;
import com.calveria.android.internal.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the fingerprint settings that {@link com.calveria.android.module.SettingsStore} keeps; a failed
 * fetch leaves the last settings (at first the defaults of {@link ConfigData}).
 */
public final class SettingsRequest extends ReportBase {
    private final String siteId;
    private final String secretKey;
    private ConfigData configData = new ConfigData();
    private String url;
    private String version;

    public SettingsRequest(String siteId, String secretKey) {
        this.siteId = siteId;
        this.secretKey = secretKey;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public Format getMethod() {
        // GET, so no body is sent, and getParams returns null anyway.
        return Format.GET;
    }

    @Override
    public String getPath() {
        return "/fp/settings";
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return createHeaders(siteId, secretKey);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public RequestResult getResponseFormat() {
        return RequestResult.TEXT;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void onError(ShieldException e) {
        // Only logged, so the last settings stay in place.
        Logger.getDefault().trace(e);
    }

    @Override
    public void onSuccess(String body) {
        try {
            // Replaced only when the reply parses; otherwise the previous settings stay.
            configData = new ConfigData(new JSONObject(body));
        } catch (Exception e) {
            // The request counts as failed even though a reply came.
            setError(e);
        }
    }

    @Override
    public ConfigData getConfigData() {
        return configData;
    }
}
