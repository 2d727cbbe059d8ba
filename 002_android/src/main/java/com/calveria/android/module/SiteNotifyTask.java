/*
 * Sends a site request under the same condition as SiteCheckTask, collectEnabled false and no
 * config error, but with a null callback. The owner's result comes back only through call's return
 * value.
 */
package com.calveria.android.module;

import com.calveria.android.internal.BaseTask;

final class SiteNotifyTask extends BaseTask {
    private ModuleLauncher owner;
    private static long[] constants = new long[4];

    static {
        constants[0] = 1415343559L;
        constants[1] = 1381896937L;
        constants[2] = 1152626143L;
        constants[3] = 404908565L;
    }

    SiteNotifyTask(ModuleLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final Object call() throws Exception {
        return !collectEnabled && getConfigError() == null ? owner.sendSiteRequest(baseUrl, apiVersion, null) : null;
    }
}
