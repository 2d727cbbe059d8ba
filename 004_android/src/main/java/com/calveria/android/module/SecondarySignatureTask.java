/*
 * Sends a signature request through ShieldService.sendSignature, passing the inherited host lists,
 * flags, URL, version, encPl and settingsVersion together with the screen name and params. A
 * non-empty configError is reported to the callback instead. That report calls the callback with
 * no null check, so a non-null callback is required whenever configError can be set.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

import java.util.Map;

final class SecondarySignatureTask extends SnapshotTask {
     private ResultHandler callback;
     private String screenName;
     private Map params;
     private ShieldService owner;

    SecondarySignatureTask(final ShieldService owner, final ResultHandler callback, final String screenName, final Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {
        if (this.configError != null && !this.configError.isEmpty()) {
                        // Unlike the attribute tasks, callback is dereferenced without a null
                        // check, so it must be non-null on this path.
                        callback.onError(ShieldException.fromThrowable(new Throwable(this.configError)));
                        return null;
                    }
         // Both allowedHosts and blockedHosts are forwarded, along with the ntEnabled, fpAnalytics
         // and disableAutoFp flags from the inherited config.
         return ShieldService.sendSignature(owner, allowedHosts, ntEnabled, fpAnalytics, disableAutoFp, baseUrl, apiVersion, encPl, settingsVersion, screenName, params, callback, blockedHosts);
    }

    private static long[] xorKeys = new long[3];


    static {
        xorKeys[0] = 2009339649;
        xorKeys[1] = 23653670;
        xorKeys[2] = 489978024;
    }

}
