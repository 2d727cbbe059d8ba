package com.calveria.android.internal;

import androidx.annotation.NonNull;

import com.calveria.android.CheckResult;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class BaseTask implements Callable<Void> {
    public String appId;
    public String appLabel;
    public Set<String> blockedHosts;
    public boolean compressed;
    public boolean enabled;
    public boolean offline;
    private CheckResult listener;
    public String version;
    public Set<String> ignoredHosts;
    public Set<String> trustedHosts;
    public String maxRetries;
    public String timeoutSeconds;
    public String endpoint;
    public boolean secure;
    public boolean strict;

    public final void setListener(CheckResult checkResult) {
        this.listener = checkResult;
    }

    public final CheckResult getListener() {
        return this.listener;
    }

    public final void applyConfig(@NonNull KeyValuePair keyVal, @NonNull ConfigResult config) {
        this.appId = keyVal.getKey();
        this.appLabel = keyVal.getValue();
        this.enabled = config.isEnabled();
        this.secure = config.isSecure();
        this.offline = config.isOffline();
        this.version = String.valueOf(config.getVersion());
        this.strict = config.isStrict();
        this.blockedHosts = new HashSet<>(config.getBlockedHosts());
        this.maxRetries = String.valueOf(config.getMaxRetries());
        this.timeoutSeconds = String.valueOf(config.getTimeoutSeconds());
        this.endpoint = config.getEndpoint();
        this.compressed = config.isCompressed();
        this.trustedHosts = new HashSet<>(config.getTrustedHosts());
        this.ignoredHosts = new HashSet<>(config.getIgnoredHosts());
    }
}
