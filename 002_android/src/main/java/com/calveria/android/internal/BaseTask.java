/*
 * Holds the settings a task runs with: applyConfig copies a key/value pair and a ConfigResult into
 * public fields that subclasses, as Callable<Void> tasks, read when they run. A separate
 * configError slot carries a CheckResult and is reached only through its accessors.
 */
package com.calveria.android.internal;

import androidx.annotation.NonNull;

import com.calveria.android.CheckResult;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class BaseTask implements Callable<Void> {
    public String baseUrl;
    public String apiVersion;
    public Set<String> disabledModules;
    public boolean collectEnabled;
    public boolean encPl;
    public boolean disableAutoFp;
    private CheckResult configError;
    public String settingsVersion;
    public Set<String> blockedHosts;
    public Set<String> allowedHosts;
    public String locationTrackingTimeout;
    public String locationCollectionInterval;
    public String locationCollectionUrl;
    public boolean fpAnalytics;
    public boolean ntEnabled;

    public final void setConfigError(CheckResult checkResult) {
        this.configError = checkResult;
    }

    public final CheckResult getConfigError() {
        return this.configError;
    }

    /**
     * Call this before any field is read, because until then the fields keep Java defaults such as
     * null and false. The key becomes baseUrl and the value becomes apiVersion. Numeric settings
     * are stored as text, so a version of 3 becomes "3". The three sets are copied into new
     * HashSets, so later changes to the config's collections do not reach this task. A null
     * collection there makes the HashSet constructor throw NullPointerException.
     */
    public final void applyConfig(@NonNull KeyValuePair keyVal, @NonNull ConfigResult config) {
        this.baseUrl = keyVal.getKey();
        this.apiVersion = keyVal.getValue();
        this.encPl = config.isEncPl();
        this.fpAnalytics = config.isFpAnalytics();
        this.disableAutoFp = config.isDisableAutoFp();
        this.settingsVersion = String.valueOf(config.getVersion());
        this.ntEnabled = config.isNtEnabled();
        this.disabledModules = new HashSet<>(config.getDisabledModules());
        this.locationTrackingTimeout = String.valueOf(config.getLocationTrackingTimeout());
        this.locationCollectionInterval = String.valueOf(config.getLocationCollectionInterval());
        this.locationCollectionUrl = config.getLocationCollectionUrl();
        this.collectEnabled = config.isCollectEnabled();
        this.allowedHosts = new HashSet<>(config.getAllowedHosts());
        this.blockedHosts = new HashSet<>(config.getBlockedHosts());
    }
}
