/*
 * Fetches a configuration through a ConfigLoader and reports either the task's error or its
 * endpoint key-value pair to one Callback. When the source is not local, it also stores that pair
 * in SharedPreferences. The loader receives the ConfigTask and a listener, and only the LOADED
 * state leads to a callback. Any exception raised inside the listener becomes a CheckResult and
 * goes to the same callback.
 */
package com.calveria.android.module;

import android.content.SharedPreferences;

import com.calveria.android.Callback;
import com.calveria.android.CheckResult;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.net.ConfigLoader;
import com.calveria.android.net.ConfigTask;

public final class CachedConfigSource implements ConfigSource {

    private final ConfigTask config;
    private final ConfigLoader loader;
    private final SharedPreferences prefs;
    /**
     * When true, a different pair of preference keys is chosen and nothing is written to the
     * preferences.
     */
    private final boolean isLocal;

    public CachedConfigSource(ConfigTask config, ConfigLoader loader, SharedPreferences prefs, boolean isLocal) {

        this.config = config;
        this.loader = loader;
        this.prefs = prefs;
        this.isLocal = isLocal;
    }

    @Override
    public final void load(Callback<KeyValuePair> callback) {

        // The listener reads config.error and config.endpoint, so the loader must have filled them
        // in on the task before it reports LOADED.
        loader.fetch(config, (loadState) -> {
            try {
                if (loadState != ConfigLoader.LoadState.LOADED) {

                    // Any state other than LOADED returns without calling the callback, so the
                    // caller gets no result for those states.
                    return;
                }
                // An error takes precedence: the endpoint is neither persisted nor delivered while
                // error is set.
                if (config.error != null) {

                    callback.onResult(config.error);

                } else {
                    final String prefixKey = isLocal ? decrypt("") : decrypt("");
                    final String prefixValue = isLocal ? decrypt("") : decrypt("");

                    // Only non-local sessions are persisted to the preferences
                    if (!isLocal && prefs != null && config.endpoint != null) {
                        // apply() commits asynchronously, so the callback below can run before the
                        // values reach disk.
                        prefs.edit().putString(prefixKey, config.endpoint.getKey()).putString(prefixValue, config.endpoint.getValue()).apply();
                    }
                    // When the source is local, the endpoint is delivered without being saved, and
                    // it may be null.
                    callback.onResult(config.endpoint);
                }

            } catch (Exception ex) {

                // The try also covers callback.onResult, so a callback that throws is invoked a
                // second time with the exception's CheckResult.
                callback.onResult(CheckResult.fromException(ex));
            }
        });
    }
    private static long[] keys = { 1764218346, 27501654, 831447925, 927729898, 382035510, 16003462};

    // Decodes an obfuscated string with a 16-bit linear feedback shift register keystream
    public static String decrypt(String string) {
        int r = (int) keys[0] ^ 0x692730c6;
        StringBuilder sb = new StringBuilder();
        for (int i = (int) keys[1] ^ 0x1a3a456; i < string.length(); i = i + ((int) keys[4] ^ 0x16c56637)
                - (i + ((int) keys[4] ^ 0x16c56637) + ((int) keys[4] ^ 0x16c56637) + (~i | ~((int) keys[4] ^ 0x16c56637)))
                + (i + ((int) keys[4] ^ 0x16c56637) + ((int) keys[4] ^ 0x16c56637) + (~i | ~((int) keys[4] ^ 0x16c56637)))) {
            char c = (char) ((r >> ((int) keys[1] ^ 0x1a3a456) ^ r >> ((int) keys[2] ^ 0x318ee377)
                    ^ r >> ((int) keys[3] ^ 0x374c08e9) ^ r >> 5) & ((int) keys[4] ^ 0x16c56637));
            r = (char) (r >> ((int) keys[4] ^ 0x16c56637) | c << ((int) keys[5] ^ 0xf43189));
            char ch = string.charAt(i);
            sb.append((char) (ch + r + ((int) keys[4] ^ 0x16c56637) + (~ch | ~r)
                    - (ch + r - (ch + r + ((int) keys[4] ^ 0x16c56637) + (~ch | ~r)))));
        }
        return sb.toString();
    }
}
