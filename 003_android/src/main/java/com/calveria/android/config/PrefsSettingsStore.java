/*
 * Reads eight SDK settings from SharedPreferences and reports them to a callback as a string map
 * keyed by the preference key names. A fixed default stands in when a key is missing or when no
 * preferences object was given. clear removes the same eight keys, each with its own editor and
 * apply. The key-name fields are shared by both methods, so renaming one changes what is read and
 * what is cleared.
 */
package com.calveria.android.config;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thin adapter that reads and clears a subset of SDK settings in SharedPreferences.
 */
public final class PrefsSettingsStore implements SettingsStore {
    /**
     * May be null; every read and every removal checks it first and then uses defaults or does
     * nothing.
     */
    @Nullable
    private final SharedPreferences prefs;
    @NotNull
    private final String encPlKey = "encPL";
    @NotNull
    private final String settingsVersionKey = "settingsVersion";
    @NotNull
    private final String fpAnalyticsKey = "fpAnalytics";
    @NotNull
    private final String disableAutoFpKey = "disableAutoFp";
    @NotNull
    private final String fpSettingCacheKey = "fpSettingCache";
    @NotNull
    private final String fpConfigTimestampKey = "fpConfigTimestampKey";
    /**
     * Holds a string set; loadSettings reports it through Set.toString, e.g. [a, b] for two
     * entries, in the set's iteration order.
     */
    @NotNull
    private final String disabledModulesKey = "disabledModules";
    @NotNull
    private final String ntEnabledKey = "ntEnabled";

    /**
     * Creates a new store bound to the provided SharedPreferences instance.
     *
     * @param prefs preferences used as the backing store; if {@code null} defaults are returned
     */
    public PrefsSettingsStore(@Nullable SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {

        SharedPreferences.Editor editor;

        // The chained assignments keep editor on the object that remove returns, and apply runs
        // only when edit and remove both gave non-null. apply updates the in-memory preferences at
        // once and writes to disk in the background.
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(encPlKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(settingsVersionKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(fpAnalyticsKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(disableAutoFpKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(fpSettingCacheKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(fpConfigTimestampKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(disabledModulesKey)) != null) {
            editor.apply();
        }
        if (prefs != null && (editor = prefs.edit()) != null && (editor = editor.remove(ntEnabledKey)) != null) {
            editor.apply();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void loadSettings(@Nullable ShieldCallback<Map<String, String>> callback) {
        try {
            // For the booleans, encPL defaults to true and the others to false, whether prefs is
            // null or the key is missing.
            boolean encPl = prefs == null ? true : prefs.getBoolean(encPlKey, true);
            boolean isFpAnalytics = prefs == null ? false : prefs.getBoolean(fpAnalyticsKey, false);
            boolean disableAutoFp = prefs == null ? false : prefs.getBoolean(disableAutoFpKey, false);
            // A null store, like a present store without the key, yields -1, 300000 and -1 for the
            // numeric settings.
            Integer settingsVersion = prefs == null ? -1 : prefs.getInt(settingsVersionKey, -1);
            Integer fpSettingCache = prefs == null ? 300000 : prefs.getInt(fpSettingCacheKey, 300000);
            Long fpConfigTimestamp = prefs == null ? -1L : prefs.getLong(fpConfigTimestampKey, -1L);
            // The next line turns a null result into an empty set, so toString below never sees
            // null and a null store reports [].
            Set<String> disabledModules = prefs == null ? null : prefs.getStringSet(disabledModulesKey, SetsKt.emptySet());
            if (disabledModules == null) disabledModules = SetsKt.emptySet();
            boolean ntEnabled = prefs == null ? false : prefs.getBoolean(ntEnabledKey, false);
            // All values become strings: booleans as true or false and numbers in decimal, e.g. an
            // absent fpSettingCache gives "300000".
            Map<String, String> settings = new HashMap<>();
            settings.put(encPlKey, String.valueOf(encPl));
            settings.put(settingsVersionKey, String.valueOf(settingsVersion));
            settings.put(fpAnalyticsKey, String.valueOf(isFpAnalytics));
            settings.put(disableAutoFpKey, String.valueOf(disableAutoFp));
            settings.put(fpSettingCacheKey, String.valueOf(fpSettingCache));
            settings.put(fpConfigTimestampKey, String.valueOf(fpConfigTimestamp));
            settings.put(ntEnabledKey, String.valueOf(ntEnabled));
            settings.put(disabledModulesKey, disabledModules.toString());
            // With a null callback the settings are read and then dropped.
            if (callback != null) callback.onSuccess(settings);
        } catch (Throwable t) {
            // Any Throwable while reading, such as the ClassCastException from getBoolean on a key
            // stored with another type, is wrapped as an unexpected-error ShieldException.
            if (callback != null) callback.onFailure(ShieldException.unexpectedError(t));
        }
    }
}
