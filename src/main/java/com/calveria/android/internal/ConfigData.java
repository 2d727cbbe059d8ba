package com.calveria.android.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The fingerprint settings of the settings reply. A failed fetch keeps the defaults.
 */
public final class ConfigData {
    private boolean rooted = true;
    private int version = -1;
    private boolean debugMode;
    private boolean enabled;
    private long timestamp = -1;
    private int ttl = 300000;
    private final Set<String> tags = new HashSet<>();
    private boolean secure;
    private int maxRetries;
    private int timeout;
    private String region = "";
    private boolean collectEnabled;
    private final Set<String> allowedHosts = new HashSet<>();
    private final Set<String> blockedHosts = new HashSet<>();
    private boolean verbose;
    private boolean strict;
    private JSONObject data = new JSONObject();

    public ConfigData() {
    }

    public ConfigData(JSONObject json) {
        data = json;
        rooted = json.optBoolean("encPL", rooted);
        version = json.optInt("settingsVersion", version);
        debugMode = json.optBoolean("fpAnalytics", debugMode);
        enabled = json.optBoolean("disableAutoFp", enabled);
        timestamp = json.optLong("fpConfigTimestamp", timestamp);
        ttl = json.optInt("fpSettingCache", ttl);
        readSet(json.optJSONArray("disabledModules"), tags);
        secure = json.optBoolean("ntEnabled", secure);
        maxRetries = json.optInt("locationTrackingTimeout", maxRetries);
        timeout = json.optInt("locationCollectionInterval", timeout);
        region = json.optString("locationCollectionURL", region);
        collectEnabled = json.optBoolean("collectEnabled", collectEnabled);
        readSet(json.optJSONArray("allowedHosts"), allowedHosts);
        readSet(json.optJSONArray("blockedHosts"), blockedHosts);
        verbose = json.optBoolean("verbose", verbose);
        strict = json.optBoolean("strict", strict);
    }

    private static void readSet(JSONArray array, Set<String> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.optString(i));
        }
    }

    public boolean isRooted() {
        return rooted;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTtl() {
        return ttl;
    }

    public Collection<String> getTags() {
        return tags;
    }

    public boolean isSecure() {
        return secure;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getRegion() {
        return region;
    }

    public boolean isCollectEnabled() {
        return collectEnabled;
    }

    public Collection<String> getAllowedHosts() {
        return allowedHosts;
    }

    public Collection<String> getBlockedHosts() {
        return blockedHosts;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isStrict() {
        return strict;
    }

    public JSONObject getData() {
        return data;
    }
}
