/*
 * Sends a site request with no callback when collectEnabled is false and configError is null or
 * empty; in every other case it returns null silently.
 */
package com.calveria.android.module;

import com.calveria.android.internal.SnapshotTask;

final class SiteNotifyTask extends SnapshotTask {
     private ShieldService owner;

    SiteNotifyTask(final ShieldService owner) {
        this.owner = owner;

    }

    @Override
    public final Object call() throws Exception {
        // With a config error or collectEnabled true, nothing is sent, and because there is no
        // callback, nothing is reported.
        if (!collectEnabled && (this.configError == null || this.configError.isEmpty()))
                                    return ShieldService.sendSiteRequest(owner, baseUrl, apiVersion,
                                            null);
        return null;
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 2032328560;
        xorKeys[1] = 1450123461;
        xorKeys[2] = 1533536259;
        xorKeys[3] = 999207379;
    }

}
