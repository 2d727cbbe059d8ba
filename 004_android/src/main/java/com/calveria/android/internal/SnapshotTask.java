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

    public String appId;
    public String apiKey;
    public boolean rooted;
    public boolean debugMode;
    public boolean enabledFlag;
    public String version;
    public boolean secure;
    public Set<String> tags;
    public String region;
    public String maxRetries;
    public String timeout;
    public boolean collectEnabled;
    public Set<String> allowedHosts;
    public Set<String> blockedHosts;
    public String sdkName;

    /**
     * Public Methods
     */

    public final void copyFrom(@NonNull KeyValuePair keyValuePair, @NonNull ConfigData configuration) {
        this.appId = keyValuePair.getKey();
        this.apiKey = keyValuePair.getValue();
        this.rooted = configuration.isRooted();
        this.debugMode = configuration.isDebugMode();
        this.enabledFlag = configuration.isEnabled();
        this.version = String.valueOf(configuration.getVersion());
        this.secure = configuration.isSecure();
        this.tags = new HashSet<>(configuration.getTags());
        this.maxRetries = String.valueOf(configuration.getMaxRetries());
        this.timeout = String.valueOf(configuration.getTimeout());
        this.region = configuration.getRegion();
        this.collectEnabled = configuration.isCollectEnabled();
        this.allowedHosts = new HashSet<>(configuration.getAllowedHosts());
        this.blockedHosts = new HashSet<>(configuration.getBlockedHosts());
    }

}
