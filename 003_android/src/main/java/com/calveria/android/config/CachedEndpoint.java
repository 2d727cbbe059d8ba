/*
 * Reads an endpoint URL and its version from SharedPreferences and passes them to the callback as
 * a map with the keys url and version. A constructor flag chooses between the primary and the
 * fallback pair of stored keys.
 */
package com.calveria.android.config;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;

import java.util.HashMap;
import java.util.Map;

public class CachedEndpoint implements EndpointLoader {
    private final SharedPreferences prefs;
    private boolean useFallback = false;

    /**
     * Creates a cached endpoint loader backed by SharedPreferences.
     *
     * @param prefs        backing preferences instance
     * @param useFallback  whether to load and return fallback endpoint values
     */
    public CachedEndpoint(SharedPreferences prefs, boolean useFallback) {
        this.prefs = prefs;
        this.useFallback = useFallback;
    }

    @Override
    public void loadEndpoint(ShieldCallback<Map<String, String>> callback) {
        // One flag picks both keys, so url and version always come from the same pair.
        String urlKey = (useFallback) ? "fallback_endpoint" : "endpoint";
        String versionKey = (useFallback) ? "fallback_version" : "version";
        try {
            // A missing key gives an empty string, not null.
            String endpoint = prefs.getString(urlKey, "");
            String version = prefs.getString(versionKey, "");

            Map<String, String> map = new HashMap<>();
            map.put("url", endpoint);
            map.put("version", version);

            callback.onSuccess(map);

        } catch (Exception e) {
        }
    }
}
