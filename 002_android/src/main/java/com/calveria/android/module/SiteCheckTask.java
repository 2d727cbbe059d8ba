/*
 * Sends a site request with the callback only when collectEnabled is false and no config error is
 * set. Otherwise call returns null and the callback is not called.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

final class SiteCheckTask extends BaseTask {
    private Callback callback;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 1747329527L;
        constants[1] = 1243067684L;
        constants[2] = 595504360L;
    }

    SiteCheckTask(ModuleLauncher owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // sendSiteRequest is reached only when both conditions hold, and its result is returned.
        return !collectEnabled && getConfigError() == null ? owner.sendSiteRequest(baseUrl, apiVersion, callback) : null;
    }
}
