package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.internal.KeyValuePair;

/**
 * Gives the base URL and API version (the service discovery reply) to the module service.
 */
public interface ConfigSource {
    /**
     * Delivers a pair whose key is the base URL and whose value is the API version, or an error.
     */
    void loadConfig(ResultHandler<KeyValuePair> callback);
}
