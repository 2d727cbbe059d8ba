/*
 * Abstract Callable that carries a snapshot of endpoint and configuration settings as public
 * fields for subclasses to read in call(). copyFrom fills the fields from a KeyValuePair holding
 * the base URL and API version plus a ConfigData object, turning numeric settings into Strings and
 * copying sets into new HashSets.
 */
package com.calveria.android.internal;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings("WeakerAccess")
public abstract class SnapshotTask implements Callable<Object> {

    /**
     * Variables
     */

    public String baseUrl;
    public String apiVersion;
    public boolean encPl;
    public boolean fpAnalytics;
    public boolean disableAutoFp;
    public String settingsVersion;
    public boolean ntEnabled;
    public Set<String> disabledModules;
    public String locationCollectionUrl;
    public String locationTrackingTimeout;
    public String locationCollectionInterval;
    public boolean collectEnabled;
    public Set<String> allowedHosts;
    public Set<String> blockedHosts;
    /**
     * Not written by copyFrom, so it keeps whatever value other code gives it.
     */
    public String configError;

    /**
     * Public Methods
     */

    public final void copyFrom(@NonNull KeyValuePair keyValuePair, @NonNull ConfigData configuration) {
        // The pair's key becomes the base URL and its value the API version.
        this.baseUrl = keyValuePair.getKey();
        this.apiVersion = keyValuePair.getValue();
        this.encPl = configuration.isEncPl();
        this.fpAnalytics = configuration.isFpAnalytics();
        this.disableAutoFp = configuration.isDisableAutoFp();
        this.settingsVersion = String.valueOf(configuration.getVersion());
        this.ntEnabled = configuration.isNtEnabled();
        // Copying into new HashSets means later changes to the configuration's sets do not reach
        // this task; a null set from ConfigData would throw NullPointerException here, and the
        // same holds for the two host sets below.
        this.disabledModules = new HashSet<>(configuration.getDisabledModules());
        this.locationTrackingTimeout = String.valueOf(configuration.getLocationTrackingTimeout());
        this.locationCollectionInterval = String.valueOf(configuration.getLocationCollectionInterval());
        this.locationCollectionUrl = configuration.getLocationCollectionUrl();
        this.collectEnabled = configuration.isCollectEnabled();
        this.allowedHosts = new HashSet<>(configuration.getAllowedHosts());
        this.blockedHosts = new HashSet<>(configuration.getBlockedHosts());
    }

}
