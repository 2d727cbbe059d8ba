/*
 * Reads the endpoint and version last saved under the keys "endpoint" and "version" in the given
 * SharedPreferences and hands them to the callback on the calling thread.
 */
package com.calveria.android.repository;

import android.content.SharedPreferences;
import android.util.Pair;

import com.calveria.android.ShieldCallback;

public class CachedURLRepository implements URLRepository {

    private final SharedPreferences urlSharedPreferences;

    public CachedURLRepository(final SharedPreferences urlSharedPreferences) {
        this.urlSharedPreferences = urlSharedPreferences;
    }

    @Override
    public void getUrl(final ShieldCallback<Pair<String, String>> shieldCallback) {
        try {
            String endpoint = urlSharedPreferences.getString("endpoint", "");
            String version = urlSharedPreferences.getString("version","");
            Pair<String, String> urlPair = new Pair<>(endpoint, version);
            // With nothing saved, both values are empty strings; any exception is swallowed and
            // the callback is not called at all.
            shieldCallback.onSuccess(urlPair);
        } catch (Exception ignored) {}
    }
}
