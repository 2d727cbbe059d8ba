package com.calveria.android.config;

import com.calveria.android.ShieldCallback;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Abstraction for reading and clearing configuration settings.
 */
public interface SettingsStore {
    /**
     * Loads the stored settings as strings, using defaults for missing values.
     *
     * @param callback invoked with the settings map or a failure
     */
    void loadSettings(@Nullable ShieldCallback<Map<String, String>> callback);

    /**
     * Removes the stored settings from the underlying store.
     */
    void clear();
}
