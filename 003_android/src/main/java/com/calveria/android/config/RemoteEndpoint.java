package com.calveria.android.config;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.http.ConfigFetcher;
import com.calveria.android.http.ConfigResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Endpoint loader that takes the endpoint from a fetched configuration and caches it locally.
 */
public class RemoteEndpoint implements EndpointLoader {
    private final ConfigResponse response;
    private final ConfigFetcher fetcher;
    private final SharedPreferences prefs;
    private boolean useFallback = false;

    /**
     * Creates a loader that can optionally use a fallback endpoint.
     *
     * @param response     the config response from which the endpoint is extracted
     * @param fetcher      fetcher used to fill the config response
     * @param prefs        backing preferences used for caching endpoints and versions
     * @param useFallback  when {@code true}, the fetched endpoint is not cached
     */
    public RemoteEndpoint(ConfigResponse response, ConfigFetcher fetcher, SharedPreferences prefs, boolean useFallback) {
        this.response = response;
        this.fetcher = fetcher;
        this.prefs = prefs;
        this.useFallback = useFallback;
    }

    @Override
    public void loadEndpoint(ShieldCallback<Map<String, String>> callback) {
        // The listener can be called with several states; only FINISHED produces a callback, so
        // earlier states are ignored.
        fetcher.fetch(response, state -> {
            try {
                if (state != ConfigFetcher.FetchState.FINISHED) return;
                // A fetch error goes straight to the callback, and nothing is cached or returned.
                if (response.error != null) {
                    callback.onFailure(response.error);
                    return;
                }
                String urlKey = (useFallback) ? "fallback_endpoint" : "endpoint";
                String versionKey = (useFallback) ? "fallback_version" : "version";
                // getString throws when "endpoint" is absent, which sends the catch block's
                // unexpected error to the callback; a missing "version" instead defaults to 1.
                String url = response.json.getString("endpoint");
                int version = response.json.optInt("version", 1);
                // Only the primary endpoint is persisted, so a fallback load never overwrites the
                // cached primary values.
                if(useFallback == false) {
                    // Cache for later use
                    prefs.edit().putString(urlKey, url).apply();
                    // The version is stored as a string because CachedEndpoint reads both values
                    // with getString.
                    prefs.edit().putString(versionKey, String.valueOf(version)).apply();
                }

                Map<String, String> map = new HashMap<>();
                map.put("url", url);
                map.put("version", String.valueOf(version));

                // The map uses the same "url" and "version" keys as CachedEndpoint, so callers can
                // treat both loaders alike.
                callback.onSuccess(map);
            } catch (Exception e) {
                callback.onFailure(ShieldException.unexpectedError(e));
            }
        });
    }
}
