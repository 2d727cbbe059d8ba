/*
 * Loads a key/value endpoint by running a ConfigRequest through an HttpConnector and passing the
 * outcome to a ResultHandler. loadConfig registers a state listener that acts only when the
 * connector reports COMPLETED. At that point it either forwards the request's error or delivers
 * its endpoint. When persist is set, it first copies the endpoint's key and value into
 * SharedPreferences under keys produced by decodeString.
 */
package com.calveria.android.module;

import android.content.SharedPreferences;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.network.ConfigRequest;
import com.calveria.android.network.HttpConnector;

public final class CachedConfigLoader implements ConfigSource {
    private final SharedPreferences prefs;
    private final ConfigRequest source;
    private final HttpConnector fetcher;
    /**
     * When true and both prefs and the endpoint are non-null, a loaded endpoint is written to
     * preferences before the callback runs.
     */
    private final boolean persist;

    public CachedConfigLoader(
            ConfigRequest source,
            HttpConnector fetcher,
            SharedPreferences prefs,
            boolean persist
    ) {
        this.source = source;
        this.fetcher = fetcher;
        this.prefs = prefs;
        this.persist = persist;
    }

    @Override
    public final void loadConfig(ResultHandler<KeyValuePair> callback) {
        // Exceptions thrown while handling the completed state, including any from the preference
        // write, are caught and reported through onError instead of escaping the connector's
        // listener.
        fetcher.execute(source, state -> {
            try {
                if (state != HttpConnector.ConnectionState.COMPLETED) {
                    return;
                }
                if (source.error != null) {
                    callback.onError(source.error);
                    return;
                }
                String prefixKey = persist ? decodeString("") : decodeString("");
                String prefixValue = persist ? decodeString("") : decodeString("");
                // apply() writes asynchronously, so the callback can run before the values reach
                // disk.
                if (persist && prefs != null && source.endpoint != null) {
                    prefs.edit()
                            .putString(prefixKey, source.endpoint.getKey())
                            .putString(prefixValue, source.endpoint.getValue())
                            .apply();
                }
                // source.endpoint is delivered even when it is null; only the persistence step
                // checks it for null.
                callback.onResult(source.endpoint);
            } catch (Exception ex) {
                callback.onError(ShieldException.fromThrowable(ex));
            }
        });
    }

    private static long[] xorKeys = new long[3];
    static {
        xorKeys[0] = 1845033808L;
        xorKeys[1] = 430260610L;
        xorKeys[2] = 182053827L;
    }

    // Decodes an obfuscated string literal.
    public static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        // The start index and step are computed from xorKeys. Each character is rewritten by
        // arithmetic on its code with further xorKeys-derived constants, then appended in input
        // order.
        for (int i = (int) xorKeys[0] ^ 0x6df8fb50; i < input.length(); i = i + ((int) xorKeys[2] ^ 0xad9ebc2) - (i + ((int) xorKeys[2] ^ 0xad9ebc2) + ((int) xorKeys[2] ^ 0xad9ebc2) + (~i | ~((int) xorKeys[2] ^ 0xad9ebc2))) + (i + ((int) xorKeys[2] ^ 0xad9ebc2) + ((int) xorKeys[2] ^ 0xad9ebc2) + (~i | ~((int) xorKeys[2] ^ 0xad9ebc2)))) {
            char ch = input.charAt(i);
            char decoded = (char) (ch + ((int) xorKeys[1] ^ 0x19a54ed2) + ((int) xorKeys[2] ^ 0xad9ebc2) + (~ch | ~((int) xorKeys[1] ^ 0x19a54ed2)) - (ch + ((int) xorKeys[1] ^ 0x19a54ed2) - (ch + ((int) xorKeys[1] ^ 0x19a54ed2) + ((int) xorKeys[2] ^ 0xad9ebc2) + (~ch | ~((int) xorKeys[1] ^ 0x19a54ed2)))));
            sb.append(decoded);
        }
        return sb.toString();
    }
}
