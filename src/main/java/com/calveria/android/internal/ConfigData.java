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
    /**
     * These defaults apply when the reply lacks a field or the fetch failed: encrypted payload on,
     * and -1 for the version and the timestamp.
     */
    private boolean encPl = true;
    private int version = -1;
    private boolean fpAnalytics;
    private boolean disableAutoFp;
    private long timestamp = -1;
    /**
     * Used when fpSettingCache is absent.
     */
    private int ttl = 300000;
    private final Set<String> disabledModules = new HashSet<>();
    private boolean ntEnabled;
    private int locationTrackingTimeout;
    private int locationCollectionInterval;
    private String locationCollectionUrl = "";
    private boolean collectEnabled;
    private final Set<String> allowedHosts = new HashSet<>();
    private final Set<String> blockedHosts = new HashSet<>();
    private boolean verbose;
    private boolean strict;
    private JSONObject data = new JSONObject();

    public ConfigData() {
    }

    /**
     * Each opt* call keeps the current default for a missing key or a value that cannot be
     * coerced, so a partial reply never throws. Several JSON names differ from the field names:
     * encPL, settingsVersion, fpConfigTimestamp, fpSettingCache, locationCollectionURL.
     */
    public ConfigData(JSONObject json) {
        // The object is kept by reference, so later changes to json show through getData.
        data = json;
        encPl = json.optBoolean("encPL", encPl);
        version = json.optInt("settingsVersion", version);
        fpAnalytics = json.optBoolean("fpAnalytics", fpAnalytics);
        disableAutoFp = json.optBoolean("disableAutoFp", disableAutoFp);
        timestamp = json.optLong("fpConfigTimestamp", timestamp);
        ttl = json.optInt("fpSettingCache", ttl);
        // The sets only grow, and duplicate host or module names collapse to one.
        readSet(json.optJSONArray("disabledModules"), disabledModules);
        ntEnabled = json.optBoolean("ntEnabled", ntEnabled);
        locationTrackingTimeout = json.optInt("locationTrackingTimeout", locationTrackingTimeout);
        locationCollectionInterval = json.optInt("locationCollectionInterval", locationCollectionInterval);
        locationCollectionUrl = json.optString("locationCollectionURL", locationCollectionUrl);
        collectEnabled = json.optBoolean("collectEnabled", collectEnabled);
        readSet(json.optJSONArray("allowedHosts"), allowedHosts);
        readSet(json.optJSONArray("blockedHosts"), blockedHosts);
        verbose = json.optBoolean("verbose", verbose);
        strict = json.optBoolean("strict", strict);
    }

    private static void readSet(JSONArray array, Set<String> into) {
        // A missing array leaves the set as it is.
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.optString(i));
        }
    }

    public boolean isEncPl() {
        return encPl;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFpAnalytics() {
        return fpAnalytics;
    }

    public boolean isDisableAutoFp() {
        return disableAutoFp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTtl() {
        return ttl;
    }

    /**
     * Returns the live set, not a copy, so callers can change it; the same holds for the host
     * sets.
     */
    public Collection<String> getDisabledModules() {
        return disabledModules;
    }

    public boolean isNtEnabled() {
        return ntEnabled;
    }

    public int getLocationTrackingTimeout() {
        return locationTrackingTimeout;
    }

    public int getLocationCollectionInterval() {
        return locationCollectionInterval;
    }

    public String getLocationCollectionUrl() {
        return locationCollectionUrl;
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
