/*
 * Holds a signature request until configuration has arrived. When call runs, it either reports the
 * recorded config error or passes the BaseTask host lists, feature flags, endpoint and version
 * fields, plus the screen name, params and callback, to ModuleLauncher.sendSignature.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

import java.util.Map;

final class SecondarySignatureTask extends BaseTask {
    private Callback callback;
    private String screenName;
    private Map params;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 454295502L;
        constants[1] = 1714454390L;
        constants[2] = 679459069L;
    }

    SecondarySignatureTask(ModuleLauncher owner,
        Callback callback,
        String screenName,
        Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {

        if (getConfigError() != null) {
            // The callback is dereferenced here without a null check, so it must be non-null
            // whenever a config error can be set.
            callback.onError(getConfigError());
            return null;
        }
        // allowedHosts is passed first and blockedHosts last, with everything else in between. The
        // argument order must match sendSignature's parameters.
        return owner.sendSignature(allowedHosts,
                ntEnabled,
                fpAnalytics,
                disableAutoFp,
                baseUrl,
                apiVersion,
                encPl,
                settingsVersion,
                screenName,
                params,
                callback,
                blockedHosts);
    }
}
